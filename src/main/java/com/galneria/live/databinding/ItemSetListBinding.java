/*
 * Binds the item_set_list layout to typed fields: two text views, a frame layout, two
 * SimpleDraweeView images, two guidelines, and the root ConstraintLayout. The root is exposed both
 * through getRoot and as contendor. bind casts the root first, then looks up seven children in
 * order, and throws on the first one missing. Because of that order, a wrong root type and a
 * missing child are reported as different exceptions.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemSetListBinding implements ViewBinding {
  /**
   * Holds the same object as contendor, because bind assigns both from one cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Taken from the root itself rather than from a child lookup.
   */
  @NonNull
  public final ConstraintLayout contendor;

  @NonNull
  public final TextView duracion;

  @NonNull
  public final FrameLayout flImagen;

  @NonNull
  public final SimpleDraweeView imagen;

  @NonNull
  public final SimpleDraweeView logo;

  /**
   * Both guidelines are required; a layout missing either one makes bind throw.
   */
  @NonNull
  public final Guideline middle;

  @NonNull
  public final Guideline middleVertical;

  @NonNull
  public final TextView teaser;

  private ItemSetListBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contendor,
      @NonNull TextView duracion, @NonNull FrameLayout flImagen, @NonNull SimpleDraweeView imagen,
      @NonNull SimpleDraweeView logo, @NonNull Guideline middle, @NonNull Guideline middleVertical,
      @NonNull TextView teaser) {
    this.rootView = rootView;
    this.contendor = contendor;
    this.duracion = duracion;
    this.flImagen = flImagen;
    this.imagen = imagen;
    this.logo = logo;
    this.middle = middle;
    this.middleVertical = middleVertical;
    this.teaser = teaser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSetListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSetListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false. parent, if given, only supplies layout params unless
    // attachToParent adds the view below.
    View root = inflater.inflate(R.layout.item_set_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSetListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // id is not assigned before the first statement, which is a cast. That is still valid Java,
    // because every break comes after an assignment to id.
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when every child exists.
      ConstraintLayout contendor = (ConstraintLayout) rootView;

      id = R.id.duracion;
      TextView duracion = ViewBindings.findChildViewById(rootView, id);
      if (duracion == null) {
        break missingId;
      }

      id = R.id.flImagen;
      FrameLayout flImagen = ViewBindings.findChildViewById(rootView, id);
      if (flImagen == null) {
        break missingId;
      }

      id = R.id.imagen;
      SimpleDraweeView imagen = ViewBindings.findChildViewById(rootView, id);
      if (imagen == null) {
        break missingId;
      }

      id = R.id.logo;
      SimpleDraweeView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.middle;
      Guideline middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      // The resource ID uses the name middle_vertical, while the field is middleVertical.
      id = R.id.middle_vertical;
      Guideline middleVertical = ViewBindings.findChildViewById(rootView, id);
      if (middleVertical == null) {
        break missingId;
      }

      id = R.id.teaser;
      TextView teaser = ViewBindings.findChildViewById(rootView, id);
      if (teaser == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The root is passed twice, as rootView and as
      // contendor.
      return new ItemSetListBinding((ConstraintLayout) rootView, contendor, duracion, flImagen,
          imagen, logo, middle, middleVertical, teaser);
    }
    // Only a break reaches this line. The message carries the resource name of the last ID stored,
    // which is the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
