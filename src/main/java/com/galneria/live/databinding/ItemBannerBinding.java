/*
 * Binds the item_banner layout, which has no looked-up children: bannerHolder is the
 * ConstraintLayout root itself, so getRoot and bannerHolder return the same view.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galneria.live.R;

public final class ItemBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bannerHolder;

  private ItemBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerHolder) {
    this.rootView = rootView;
    this.bannerHolder = bannerHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand only when asked, so attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBannerBinding bind(@NonNull View rootView) {
    // With no id lookups there is no missing-view error to raise, so the only checks are this
    // explicit null test and the cast below, which throws ClassCastException for a root of another
    // type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout bannerHolder = (ConstraintLayout) rootView;

    return new ItemBannerBinding((ConstraintLayout) rootView, bannerHolder);
  }
}
