/*
 * Binds the view_itg_overlay layout, which has a FrameLayout root, to typed fields for its
 * aspect-ratio, content, popup and video containers, a FlexiRenderer and two optional views. bind
 * treats container and quickLogView as optional and leaves them null when they are absent. The
 * other five children are required, and the first missing one stops binding with an exception
 * naming its ID. inflate always passes its result to bind.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;
import com.valnolio.inthegametv.flexi.FlexiRenderer;
import com.valnolio.inthegametv.utils.SafeFrameLayout;

public final class ViewItgOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as SafeFrameLayout, so the view under this ID must be of that class or the lookup throws
   * ClassCastException.
   */
  @NonNull
  public final SafeFrameLayout aspectRatioLayout;

  /**
   * Null when the layout has no container view.
   */
  @Nullable
  public final LinearLayout container;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * The view under this ID must be a FlexiRenderer for the lookup's cast to succeed.
   */
  @NonNull
  public final FlexiRenderer flexi;

  @NonNull
  public final LinearLayout popupContainer;

  /**
   * Null when the layout has no quickLogView.
   */
  @Nullable
  public final TextView quickLogView;

  @NonNull
  public final FrameLayout videoContainer;

  private ViewItgOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull SafeFrameLayout aspectRatioLayout, @Nullable LinearLayout container,
      @NonNull FrameLayout contentContainer, @NonNull FlexiRenderer flexi,
      @NonNull LinearLayout popupContainer, @Nullable TextView quickLogView,
      @NonNull FrameLayout videoContainer) {
    this.rootView = rootView;
    this.aspectRatioLayout = aspectRatioLayout;
    this.container = container;
    this.contentContainer = contentContainer;
    this.flexi = flexi;
    this.popupContainer = popupContainer;
    this.quickLogView = quickLogView;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItgOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItgOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Passing true would return the parent instead of this
    // root, so attaching happens by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_itg_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItgOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Required lookups set id first. For example, if flexi is missing, id equals R.id.flexi at the
    // break, and the exception reports that name.
    missingId: {
      id = R.id.aspectRatioLayout;
      SafeFrameLayout aspectRatioLayout = ViewBindings.findChildViewById(rootView, id);
      if (aspectRatioLayout == null) {
        break missingId;
      }

      // Optional: may be absent in some layout variants
      LinearLayout container = ViewBindings.findChildViewById(rootView, R.id.container);

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.flexi;
      FlexiRenderer flexi = ViewBindings.findChildViewById(rootView, id);
      if (flexi == null) {
        break missingId;
      }

      id = R.id.popupContainer;
      LinearLayout popupContainer = ViewBindings.findChildViewById(rootView, id);
      if (popupContainer == null) {
        break missingId;
      }

      // Looked up without setting id, so an absent quickLogView cannot be reported, and the
      // videoContainer check that follows still runs.
      TextView quickLogView = ViewBindings.findChildViewById(rootView, R.id.quickLogView);

      id = R.id.videoContainer;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      // The root must be a FrameLayout, and any other root type throws ClassCastException.
      return new ViewItgOverlayBinding((FrameLayout) rootView, aspectRatioLayout, container,
          contentContainer, flexi, popupContainer, quickLogView, videoContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
