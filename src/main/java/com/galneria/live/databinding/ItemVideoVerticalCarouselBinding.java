/*
 * Builds a typed holder for a carousel item layout with a nested container, an image, a card and a
 * title. inflate creates the tree and passes the root to bind. bind finds each of the four
 * children below the root, in order, and stops at the first one that is missing. Every field is
 * set once in the private constructor, so a binding always holds four non-null child views.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemVideoVerticalCarouselBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contendor;

  @NonNull
  public final SimpleDraweeView imagen;

  @NonNull
  public final CardView itemVCv;

  @NonNull
  public final TextView titulo;

  private ItemVideoVerticalCarouselBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contendor, @NonNull SimpleDraweeView imagen,
      @NonNull CardView itemVCv, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.contendor = contendor;
    this.imagen = imagen;
    this.itemVCv = itemVCv;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoVerticalCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoVerticalCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching is done below, so root stays the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.item_video_vertical_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoVerticalCarouselBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      id = R.id.contendor;
      // This lookup comes first, so a layout missing both contendor and titulo reports only
      // contendor.
      ConstraintLayout contendor = ViewBindings.findChildViewById(rootView, id);
      if (contendor == null) {
        break missingId;
      }

      id = R.id.imagen;
      SimpleDraweeView imagen = ViewBindings.findChildViewById(rootView, id);
      if (imagen == null) {
        break missingId;
      }

      id = R.id.itemV_Cv;
      CardView itemVCv = ViewBindings.findChildViewById(rootView, id);
      if (itemVCv == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // The root is cast, not checked. A root that is not a ConstraintLayout throws
      // ClassCastException instead of the missing-view error below.
      return new ItemVideoVerticalCarouselBinding((ConstraintLayout) rootView, contendor, imagen,
          itemVCv, titulo);
    }
    // The message carries the resource name of whichever id was current when the block broke, e.g.
    // the itemV_Cv entry if the card was the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
