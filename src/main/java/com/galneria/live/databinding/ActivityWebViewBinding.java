/*
 * Holds direct references to the five child views of the activity_web_view layout and its
 * ConstraintLayout root. inflate builds the tree from the layout and passes the root to bind,
 * which looks up each child by id in turn. Any lookup that returns null stops the sequence and
 * raises a NullPointerException naming that id, so a binding exists only with all five views
 * present.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ActivityWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appBackIcon;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final View toolbar;

  @NonNull
  public final WebView webview;

  /**
   * Private, so only bind creates instances, after every view has been found.
   */
  private ActivityWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView appBackIcon, @NonNull ImageView imageView,
      @NonNull ProgressBar progressView, @NonNull View toolbar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.appBackIcon = appBackIcon;
    this.imageView = imageView;
    this.progressView = progressView;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the layout's own root, not the parent, reaches
    // bind.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each id is stored before its lookup, so a break leaves the id that was not found for the
    // error message.
    missingId: {
      id = R.id.app_back_icon;
      ImageView appBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (appBackIcon == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View, so any view type carrying this id is accepted.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new ActivityWebViewBinding((ConstraintLayout) rootView, appBackIcon, imageView,
          progressView, toolbar, webview);
    }
    // The resource name makes the message readable. For example, a layout lacking webview gets
    // past the first four lookups and reports R.id.webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
