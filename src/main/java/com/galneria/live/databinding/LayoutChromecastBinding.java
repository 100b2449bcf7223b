/*
 * Wraps a small CardView-rooted layout that holds an icon and an image, exposing both as typed
 * fields. inflate builds the tree and passes the root to bind. bind requires both children and
 * throws, naming the missing one, when either cannot be found. Unlike most of these holders, the
 * root here is a CardView, and getRoot returns that type.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class LayoutChromecastBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView ccIcon;

  @NonNull
  public final ImageView ccImage;

  /**
   * The constructor is private. Instances come only from bind, which passes the root cast to
   * CardView.
   */
  private LayoutChromecastBinding(@NonNull CardView rootView, @NonNull AppCompatImageView ccIcon,
      @NonNull ImageView ccImage) {
    this.rootView = rootView;
    this.ccIcon = ccIcon;
    this.ccImage = ccImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChromecastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChromecastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_chromecast, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChromecastBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      // ccIcon is checked before ccImage, so if both are absent the message names ccIcon.
      id = R.id.ccIcon;
      AppCompatImageView ccIcon = ViewBindings.findChildViewById(rootView, id);
      if (ccIcon == null) {
        break missingId;
      }

      id = R.id.ccImage;
      ImageView ccImage = ViewBindings.findChildViewById(rootView, id);
      if (ccImage == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException here, after both children were
      // found.
      return new LayoutChromecastBinding((CardView) rootView, ccIcon, ccImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
