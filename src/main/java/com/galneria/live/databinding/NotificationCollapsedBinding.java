/*
 * Holds typed references to the image and text views of a RelativeLayout-rooted layout. inflate
 * creates the tree and passes its root to bind. bind looks up the image first and the text second,
 * and throws naming the first one that is absent. The same pattern, with its own layout resource,
 * is repeated for the expanded form.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class NotificationCollapsedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * mImg and mText share their ids with the expanded layout's fields. Each binding looks them up
   * only inside its own tree, so the two never mix.
   */
  @NonNull
  public final ImageView mImg;

  @NonNull
  public final TextView mText;

  /**
   * Private, so a binding exists only after bind has found both children.
   */
  private NotificationCollapsedBinding(@NonNull RelativeLayout rootView, @NonNull ImageView mImg,
      @NonNull TextView mText) {
    this.rootView = rootView;
    this.mImg = mImg;
    this.mText = mText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing attaches the view and no container layout parameters are applied.
    // The caller decides where the view goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource here is notification_collapsed. Only this line and the class name differ
    // from the expanded binding.
    View root = inflater.inflate(R.layout.notification_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationCollapsedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      id = R.id.mImg;
      // If mImg is absent, the text view is never looked up, and the message names mImg.
      ImageView mImg = ViewBindings.findChildViewById(rootView, id);
      if (mImg == null) {
        break missingId;
      }

      id = R.id.mText;
      TextView mText = ViewBindings.findChildViewById(rootView, id);
      if (mText == null) {
        break missingId;
      }

      // The RelativeLayout cast is unchecked, so a different root type throws ClassCastException
      // instead of reaching the error path.
      return new NotificationCollapsedBinding((RelativeLayout) rootView, mImg, mText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
