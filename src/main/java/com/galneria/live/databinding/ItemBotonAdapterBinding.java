/*
 * Binds the item_boton_adapter layout: a ConstraintLayout root with one AppCompatImageView found
 * by id. Either inflate method inflates unattached and calls bind, which returns the binding when
 * that image exists and otherwise throws naming its id.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ItemBotonAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView itemBotonAdapterImage;

  private ItemBotonAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView itemBotonAdapterImage) {
    this.rootView = rootView;
    this.itemBotonAdapterImage = itemBotonAdapterImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBotonAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBotonAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps root as the layout's top view for bind; addView attaches it
    // afterwards, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_boton_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBotonAdapterBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be named in the error.
    int id;
    // With a single lookup, a break always leaves id as item_boton_adapter_image, the only name
    // the error can carry.
    missingId: {
      id = R.id.item_boton_adapter_image;
      AppCompatImageView itemBotonAdapterImage = ViewBindings.findChildViewById(rootView, id);
      if (itemBotonAdapterImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemBotonAdapterBinding((ConstraintLayout) rootView, itemBotonAdapterImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
