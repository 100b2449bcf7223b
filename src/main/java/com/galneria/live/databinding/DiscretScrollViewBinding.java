/*
 * Binds the discret_scroll_view layout, whose ConstraintLayout root also serves as the contenedor
 * field, with a RecyclerView lista and a TextView titulo below it. Inflation goes through bind,
 * which checks the two child ids and builds the holder. rootView and contenedor end up as the same
 * object.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class DiscretScrollViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contenedor;

  @NonNull
  public final RecyclerView lista;

  @NonNull
  public final TextView titulo;

  private DiscretScrollViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contenedor, @NonNull RecyclerView lista, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.contenedor = contenedor;
    this.lista = lista;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscretScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscretScrollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the inflater returns the layout root, which bind needs; a null
    // parent then leaves the view unattached.
    View root = inflater.inflate(R.layout.discret_scroll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscretScrollViewBinding bind(@NonNull View rootView) {
    // The root view is itself the "contenedor" view.
    ConstraintLayout contenedor = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.lista;
      RecyclerView lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // Casting again here yields the same object already held in contenedor.
      return new DiscretScrollViewBinding((ConstraintLayout) rootView, contenedor, lista, titulo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
