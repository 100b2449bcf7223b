/*
 * Holds typed references to the image and text views of a RelativeLayout-rooted layout, matching
 * the collapsed binding field for field. inflate creates the tree from notification_expanded and
 * hands the root to bind. bind finds the image, then the text, and throws with the resource name
 * of the first one missing. Apart from the layout resource and the class, its behaviour matches
 * the collapsed form.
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

public final class NotificationExpandedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * These ids match the collapsed layout's, but bind searches only under the root it is given, so
   * each binding resolves its own copies.
   */
  @NonNull
  public final ImageView mImg;

  @NonNull
  public final TextView mText;

  /**
   * Runs only from bind, after both lookups have returned views.
   */
  private NotificationExpandedBinding(@NonNull RelativeLayout rootView, @NonNull ImageView mImg,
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
  public static NotificationExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned root as the layout's RelativeLayout rather
    // than the parent. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.notification_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationExpandedBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      id = R.id.mImg;
      ImageView mImg = ViewBindings.findChildViewById(rootView, id);
      if (mImg == null) {
        break missingId;
      }

      id = R.id.mText;
      // Reached only when mImg was found. A missing text view leaves id as R.id.mText for the
      // message.
      TextView mText = ViewBindings.findChildViewById(rootView, id);
      if (mText == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException.
      return new NotificationExpandedBinding((RelativeLayout) rootView, mImg, mText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message uses the id's full resource name, not its numeric value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
