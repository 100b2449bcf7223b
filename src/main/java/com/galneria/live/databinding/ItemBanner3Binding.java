/*
 * Binds the item_banner_3 layout, whose ConstraintLayout root contains an AdPlayerPlacementView.
 * Only that ad view is looked up by id; clBanner3 is the root itself, so getRoot and clBanner3
 * return the same view. The inflate methods inflate unattached, optionally add the root to the
 * parent, and finish in bind.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syritia.adplayer.placements.AdPlayerPlacementView;
import com.galneria.live.R;

public final class ItemBanner3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdPlayerPlacementView articleAd;

  @NonNull
  public final ConstraintLayout clBanner3;

  private ItemBanner3Binding(@NonNull ConstraintLayout rootView,
      @NonNull AdPlayerPlacementView articleAd, @NonNull ConstraintLayout clBanner3) {
    this.rootView = rootView;
    this.articleAd = articleAd;
    this.clBanner3 = clBanner3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBanner3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBanner3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root, which bind then
    // casts; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_banner_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBanner3Binding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be named in the error.
    int id;
    // With one lookup, a break here always leaves id as the ad view's id, the only name the error
    // can carry.
    missingId: {
      id = R.id.article_ad;
      AdPlayerPlacementView articleAd = ViewBindings.findChildViewById(rootView, id);
      if (articleAd == null) {
        break missingId;
      }

      // No lookup is made: the root is the container, so a root that is not a ConstraintLayout
      // throws ClassCastException at this cast.
      ConstraintLayout clBanner3 = (ConstraintLayout) rootView;

      return new ItemBanner3Binding((ConstraintLayout) rootView, articleAd, clBanner3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
