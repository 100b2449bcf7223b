/*
 * Binds the view_personal_area layout, which is a FrameLayout root holding a share container and
 * an image view, to typed fields. bind takes the container directly from the root and requires
 * both children, throwing with the ID of the first one missing.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;

public final class ViewPersonalAreaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same FrameLayout as the root returned by getRoot.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout llShareContainer;

  @NonNull
  public final ImageView qrCodeView;

  private ViewPersonalAreaBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull LinearLayout llShareContainer, @NonNull ImageView qrCodeView) {
    this.rootView = rootView;
    this.container = container;
    this.llShareContainer = llShareContainer;
    this.qrCodeView = qrCodeView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPersonalAreaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPersonalAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the return value as this layout's root, and the
    // parent still supplies layout params. When attachToParent is true, parent must be non-null
    // for the manual addView.
    View root = inflater.inflate(R.layout.view_personal_area, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPersonalAreaBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException rather than the missing-view exception. findChildViewById searches only
      // the views below the root, so it would not return the root itself.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.llShareContainer;
      LinearLayout llShareContainer = ViewBindings.findChildViewById(rootView, id);
      if (llShareContainer == null) {
        break missingId;
      }

      // Checked after llShareContainer, so when both are missing the message names
      // llShareContainer.
      id = R.id.qrCodeView;
      ImageView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      return new ViewPersonalAreaBinding((FrameLayout) rootView, container, llShareContainer,
          qrCodeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
