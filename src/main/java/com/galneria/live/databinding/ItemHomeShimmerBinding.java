/*
 * Binds the view tree of layout item_home_shimmer and exposes twelve children as final fields: a
 * ConstraintLayout, a Guideline, six FrameLayouts and four CardViews. Both inflate overloads end
 * in bind, which looks up the twelve ids in a fixed order and stops at the first one that is
 * absent. On success every field is non-null. On failure no binding is created, and a
 * NullPointerException names the missing id. Unlike the gif item bindings, the root is kept only
 * as rootView and is not also published as a child field.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ItemHomeShimmerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by its own id under the root, so it is a separate view from rootView rather than the
   * root itself.
   */
  @NonNull
  public final ConstraintLayout containerCLoading;

  /**
   * Exposed so callers can reach the layout's guideline directly, though a Guideline draws nothing
   * on screen.
   */
  @NonNull
  public final Guideline guidelineH1;

  @NonNull
  public final FrameLayout shimmer;

  @NonNull
  public final CardView shimmerLink1;

  @NonNull
  public final CardView shimmerLink2;

  @NonNull
  public final CardView shimmerLink3;

  @NonNull
  public final FrameLayout shimmerLive1;

  @NonNull
  public final FrameLayout shimmerLive2;

  @NonNull
  public final FrameLayout shimmerProg1;

  @NonNull
  public final FrameLayout shimmerProg2;

  @NonNull
  public final FrameLayout shimmerProg3;

  @NonNull
  public final CardView shimmerWv;

  /**
   * Parameters follow the same order as the lookups in bind, and all twelve must be non-null for
   * the object to exist.
   */
  private ItemHomeShimmerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerCLoading, @NonNull Guideline guidelineH1,
      @NonNull FrameLayout shimmer, @NonNull CardView shimmerLink1,
      @NonNull CardView shimmerLink2, @NonNull CardView shimmerLink3,
      @NonNull FrameLayout shimmerLive1, @NonNull FrameLayout shimmerLive2,
      @NonNull FrameLayout shimmerProg1, @NonNull FrameLayout shimmerProg2,
      @NonNull FrameLayout shimmerProg3, @NonNull CardView shimmerWv) {
    this.rootView = rootView;
    this.containerCLoading = containerCLoading;
    this.guidelineH1 = guidelineH1;
    this.shimmer = shimmer;
    this.shimmerLink1 = shimmerLink1;
    this.shimmerLink2 = shimmerLink2;
    this.shimmerLink3 = shimmerLink3;
    this.shimmerLive1 = shimmerLive1;
    this.shimmerLive2 = shimmerLive2;
    this.shimmerProg1 = shimmerProg1;
    this.shimmerProg2 = shimmerProg2;
    this.shimmerProg3 = shimmerProg3;
    this.shimmerWv = shimmerWv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeShimmerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build layout parameters from, so the
    // root gets none until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeShimmerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and attaches afterwards through addView. A true
    // attachToParent therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.item_home_shimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeShimmerBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, which is the value reported if the labeled block is
    // left early.
    int id;
    missingId: {
      // Lookups run from containerCLoading to shimmerWv. If several ids are absent, only the first
      // in this order is reported.
      id = R.id.containerCLoading;
      ConstraintLayout containerCLoading = ViewBindings.findChildViewById(rootView, id);
      if (containerCLoading == null) {
        break missingId;
      }

      id = R.id.guidelineH1;
      Guideline guidelineH1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineH1 == null) {
        break missingId;
      }

      id = R.id.shimmer;
      FrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
      if (shimmer == null) {
        break missingId;
      }

      id = R.id.shimmerLink1;
      CardView shimmerLink1 = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLink1 == null) {
        break missingId;
      }

      id = R.id.shimmerLink2;
      CardView shimmerLink2 = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLink2 == null) {
        break missingId;
      }

      id = R.id.shimmerLink3;
      CardView shimmerLink3 = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLink3 == null) {
        break missingId;
      }

      id = R.id.shimmerLive1;
      FrameLayout shimmerLive1 = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLive1 == null) {
        break missingId;
      }

      id = R.id.shimmerLive2;
      FrameLayout shimmerLive2 = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLive2 == null) {
        break missingId;
      }

      id = R.id.shimmerProg1;
      FrameLayout shimmerProg1 = ViewBindings.findChildViewById(rootView, id);
      if (shimmerProg1 == null) {
        break missingId;
      }

      id = R.id.shimmerProg2;
      FrameLayout shimmerProg2 = ViewBindings.findChildViewById(rootView, id);
      if (shimmerProg2 == null) {
        break missingId;
      }

      id = R.id.shimmerProg3;
      FrameLayout shimmerProg3 = ViewBindings.findChildViewById(rootView, id);
      if (shimmerProg3 == null) {
        break missingId;
      }

      // This is the last check, so passing it means all twelve children were found.
      id = R.id.shimmerWv;
      CardView shimmerWv = ViewBindings.findChildViewById(rootView, id);
      if (shimmerWv == null) {
        break missingId;
      }

      // The root is cast here rather than up front, so a root that is not a ConstraintLayout fails
      // only after every child lookup has succeeded.
      return new ItemHomeShimmerBinding((ConstraintLayout) rootView, containerCLoading, guidelineH1,
          shimmer, shimmerLink1, shimmerLink2, shimmerLink3, shimmerLive1, shimmerLive2,
          shimmerProg1, shimmerProg2, shimmerProg3, shimmerWv);
    }
    // id holds the failing lookup, e.g. "Missing required view with ID:
    // com.galneria.live:id/shimmerLive2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
