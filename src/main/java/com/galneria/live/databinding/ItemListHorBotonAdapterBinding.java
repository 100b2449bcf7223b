/*
 * Binds layout item_list_hor_boton_adapter, exposing a RecyclerView and two AppCompatImageViews
 * found under its ConstraintLayout root. Either inflate overload passes the new root to bind. bind
 * looks up the list and then the left and right indicators, in that order. It returns a fully
 * populated binding or throws on the first id that is absent, so no caller ever sees a partial
 * binding.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ItemListHorBotonAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemBotonAdapterLista;

  /**
   * The left indicator, bound by its id. It is paired with the right indicator below, and both are
   * required, so the layout must define both ids.
   */
  @NonNull
  public final AppCompatImageView listHorBotonMoreInLeftIndicator;

  @NonNull
  public final AppCompatImageView listHorBotonMoreInRightIndicator;

  private ItemListHorBotonAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemBotonAdapterLista,
      @NonNull AppCompatImageView listHorBotonMoreInLeftIndicator,
      @NonNull AppCompatImageView listHorBotonMoreInRightIndicator) {
    this.rootView = rootView;
    this.itemBotonAdapterLista = itemBotonAdapterLista;
    this.listHorBotonMoreInLeftIndicator = listHorBotonMoreInLeftIndicator;
    this.listHorBotonMoreInRightIndicator = listHorBotonMoreInRightIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListHorBotonAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListHorBotonAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the parent's layout parameters on the root while
    // leaving attachment to addView. That call needs parent to be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_list_hor_boton_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListHorBotonAdapterBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it identifies the view that could not be
    // found.
    int id;
    missingId: {
      id = R.id.item_boton_adapter_lista;
      RecyclerView itemBotonAdapterLista = ViewBindings.findChildViewById(rootView, id);
      if (itemBotonAdapterLista == null) {
        break missingId;
      }

      // Reached only if the list was found. A missing list is reported ahead of either indicator.
      id = R.id.list_hor_boton_more_in_left_indicator;
      AppCompatImageView listHorBotonMoreInLeftIndicator = ViewBindings.findChildViewById(rootView, id);
      if (listHorBotonMoreInLeftIndicator == null) {
        break missingId;
      }

      id = R.id.list_hor_boton_more_in_right_indicator;
      AppCompatImageView listHorBotonMoreInRightIndicator = ViewBindings.findChildViewById(rootView, id);
      if (listHorBotonMoreInRightIndicator == null) {
        break missingId;
      }

      // Every lookup has passed by this point. The root cast can still throw ClassCastException if
      // the root is not a ConstraintLayout.
      return new ItemListHorBotonAdapterBinding((ConstraintLayout) rootView,
          itemBotonAdapterLista, listHorBotonMoreInLeftIndicator,
          listHorBotonMoreInRightIndicator);
    }
    // Reports only the first missing id, e.g. "...ID:
    // com.galneria.live:id/list_hor_boton_more_in_right_indicator".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
