/*
 * Binds the poll container layout, whose root is a ConstraintLayout, to typed fields for a loading
 * indicator, a horizontal scroller and a linear container. inflate builds the layout and calls
 * bind. bind looks up the three required children and throws naming the first one absent; no field
 * here is optional.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;

public final class ViewPollBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as the root view: bind casts the root once for this field and again
   * for rootView.
   */
  @NonNull
  public final ConstraintLayout clAnswerLayout;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final LinearLayout scrollContainer;

  @NonNull
  public final HorizontalScrollView scroller;

  private ViewPollBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAnswerLayout, @NonNull ProgressBar loadingIndicator,
      @NonNull LinearLayout scrollContainer, @NonNull HorizontalScrollView scroller) {
    this.rootView = rootView;
    this.clAnswerLayout = clAnswerLayout;
    this.loadingIndicator = loadingIndicator;
    this.scrollContainer = scrollContainer;
    this.scroller = scroller;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below rather than by the inflater, and parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_poll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPollBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than with the missing-view error.
      ConstraintLayout clAnswerLayout = (ConstraintLayout) rootView;

      // Lookups go in the order loadingIndicator, scrollContainer, scroller, and the first one
      // absent is the one reported.
      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      LinearLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.scroller;
      HorizontalScrollView scroller = ViewBindings.findChildViewById(rootView, id);
      if (scroller == null) {
        break missingId;
      }

      return new ViewPollBinding((ConstraintLayout) rootView, clAnswerLayout, loadingIndicator,
          scrollContainer, scroller);
    }
    // Converts the id left by the failing lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
