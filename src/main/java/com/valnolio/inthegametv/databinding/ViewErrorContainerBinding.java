/*
 * Binds the view_error_container layout, which is a LinearLayout root holding a FrameLayout and a
 * TextView, to typed fields. inflate creates the view tree and passes it to bind, which looks up
 * both children and throws an exception naming the first missing ID.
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

public final class ViewErrorContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout errorContainer;

  @NonNull
  public final TextView tvError;

  private ViewErrorContainerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout errorContainer, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.errorContainer = errorContainer;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewErrorContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewErrorContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Inflating with attach set to true would return
    // the parent rather than this layout's root, so attaching is done by hand and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.view_error_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewErrorContainerBinding bind(@NonNull View rootView) {
    int id;
    // errorContainer is checked before tvError, so if both are missing the exception names
    // errorContainer.
    missingId: {
      id = R.id.errorContainer;
      FrameLayout errorContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorContainer == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ViewErrorContainerBinding((LinearLayout) rootView, errorContainer, tvError);
    }
    // The name has the form "package:id/entry", for example
    // "com.valnolio.inthegametv:id/tvError".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
