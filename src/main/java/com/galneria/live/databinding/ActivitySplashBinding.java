/*
 * Inflates activity_splash and binds two SimpleDraweeView images, a VideoView and a TextView by
 * id; the root itself serves as mainConstraint. inflate builds the tree and passes it to bind.
 * bind returns a binding only when every lookup succeeds, and otherwise throws, naming the first
 * missing view.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView imageActualizar;

  @NonNull
  public final ConstraintLayout mainConstraint;

  @NonNull
  public final SimpleDraweeView splashImage;

  @NonNull
  public final VideoView splashVideo;

  @NonNull
  public final TextView textActualizar;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleDraweeView imageActualizar, @NonNull ConstraintLayout mainConstraint,
      @NonNull SimpleDraweeView splashImage, @NonNull VideoView splashVideo,
      @NonNull TextView textActualizar) {
    this.rootView = rootView;
    this.imageActualizar = imageActualizar;
    this.mainConstraint = mainConstraint;
    this.splashImage = splashImage;
    this.splashVideo = splashVideo;
    this.textActualizar = textActualizar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent only for layout params. When attachToParent is true, parent must be
    // non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, so if both splashVideo and text_actualizar are missing, the
    // error names splashVideo.
    missingId: {
      id = R.id.image_actualizar;
      SimpleDraweeView imageActualizar = ViewBindings.findChildViewById(rootView, id);
      if (imageActualizar == null) {
        break missingId;
      }

      // mainConstraint is the root view itself, so no lookup or id change is needed. The cast
      // throws if the layout's root is not a ConstraintLayout.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      id = R.id.splashImage;
      SimpleDraweeView splashImage = ViewBindings.findChildViewById(rootView, id);
      if (splashImage == null) {
        break missingId;
      }

      id = R.id.splashVideo;
      // The assignment casts the found view to VideoView, so a view of another class under this id
      // throws rather than being treated as missing.
      VideoView splashVideo = ViewBindings.findChildViewById(rootView, id);
      if (splashVideo == null) {
        break missingId;
      }

      id = R.id.text_actualizar;
      TextView textActualizar = ViewBindings.findChildViewById(rootView, id);
      if (textActualizar == null) {
        break missingId;
      }

      // Reached only after all four child lookups succeed.
      return new ActivitySplashBinding((ConstraintLayout) rootView, imageActualizar, mainConstraint,
          splashImage, splashVideo, textActualizar);
    }
    // Resource name of the id whose lookup returned null, so the message names the view to add to
    // the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
