/*
 * Binds layout item_last_seen_adapter, exposing an AppCompatImageView, a RecyclerView and a
 * TextView that sit under a ConstraintLayout root. Both inflate overloads call bind on the new
 * root. bind resolves icon, then lista, then titulo, and returns a binding only when all three are
 * present. Otherwise it throws a NullPointerException naming the first absent id.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ItemLastSeenAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * Exposed so callers can configure this nested list, for example by setting its adapter, through
   * the binding.
   */
  @NonNull
  public final RecyclerView lista;

  @NonNull
  public final TextView titulo;

  private ItemLastSeenAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView icon, @NonNull RecyclerView lista, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.icon = icon;
    this.lista = lista;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLastSeenAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLastSeenAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes layout parameters from parent but is added to it only by the explicit
    // addView, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_last_seen_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLastSeenAdapterBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block skips the return and leaves id set to the lookup that came back
    // null.
    missingId: {
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Checked only after icon was found, because each failure exits the block at once.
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

      // All three children are non-null here. The root cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new ItemLastSeenAdapterBinding((ConstraintLayout) rootView, icon, lista, titulo);
    }
    // Names the first id not found, e.g. "...ID: com.galneria.live:id/lista".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
