/*
 * Binds layout item_list_hor_adapter, giving typed access to its ConstraintLayout root and five
 * children: two TextViews, a GifImageView, a RecyclerView and a nested ConstraintLayout. Both
 * inflate overloads hand the inflated root to bind. bind checks the ids in a fixed order and
 * builds the binding only when every one resolves. The first absent id stops the lookups and is
 * named in a NullPointerException.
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

import pl.droidsonroids.gif.GifImageView;

public final class ItemListHorAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView, so the view found under id icon must be a TextView or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView icon;

  @NonNull
  public final GifImageView iconPlay;

  @NonNull
  public final RecyclerView lista;

  /**
   * A child found by id programas_layout, distinct from rootView even though both are
   * ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout programasLayout;

  @NonNull
  public final TextView titulo;

  private ItemListHorAdapterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView icon,
      @NonNull GifImageView iconPlay, @NonNull RecyclerView lista,
      @NonNull ConstraintLayout programasLayout, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconPlay = iconPlay;
    this.lista = lista;
    this.programasLayout = programasLayout;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListHorAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListHorAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root itself. The addView below does, and it needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_list_hor_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListHorAdapterBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block to the exception code, and id keeps the
    // value from the line just before it.
    missingId: {
      id = R.id.icon;
      TextView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_play;
      GifImageView iconPlay = ViewBindings.findChildViewById(rootView, id);
      if (iconPlay == null) {
        break missingId;
      }

      id = R.id.lista;
      RecyclerView lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      // Checked after lista, so if both were absent only lista would be reported.
      id = R.id.programas_layout;
      ConstraintLayout programasLayout = ViewBindings.findChildViewById(rootView, id);
      if (programasLayout == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // Only reached after five successful lookups. The root cast is the remaining point that can
      // still fail.
      return new ItemListHorAdapterBinding((ConstraintLayout) rootView, icon, iconPlay, lista,
          programasLayout, titulo);
    }
    // id is the lookup that failed, e.g. "...ID: com.galneria.live:id/icon_play".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
