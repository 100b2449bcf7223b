/*
 * Turns one item layout into an object whose public fields hold its root container, gradient
 * overlay, play icon, image and title views, so callers do not look them up again. Both inflate
 * overloads build the view tree and pass its root to bind. bind checks the four child views in a
 * fixed order and either builds the binding or throws, naming the first id it could not find. Once
 * built, the fields never change.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemVideoFullSizeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contendor;

  @NonNull
  public final View gradient;

  @NonNull
  public final ImageView iconPlay;

  @NonNull
  public final SimpleDraweeView imagen;

  @NonNull
  public final TextView titulo;

  private ItemVideoFullSizeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contendor, @NonNull View gradient, @NonNull ImageView iconPlay,
      @NonNull SimpleDraweeView imagen, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.contendor = contendor;
    this.gradient = gradient;
    this.iconPlay = iconPlay;
    this.imagen = imagen;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoFullSizeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout root's own layout parameters are not resolved against any
    // container, and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoFullSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view by hand keeps root pointing at the layout's
    // own root, which is what bind needs. A true attach flag would make inflate return the parent.
    // A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_video_full_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoFullSizeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      // findChildViewById looks only below the root, so the root is cast instead. A root that is
      // not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout contendor = (ConstraintLayout) rootView;

      id = R.id.gradient;
      View gradient = ViewBindings.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.icon_play;
      // Example: if the icon is absent, gradient has already passed, id holds R.id.icon_play, and
      // imagen and titulo are never checked.
      ImageView iconPlay = ViewBindings.findChildViewById(rootView, id);
      if (iconPlay == null) {
        break missingId;
      }

      id = R.id.imagen;
      SimpleDraweeView imagen = ViewBindings.findChildViewById(rootView, id);
      if (imagen == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      return new ItemVideoFullSizeBinding((ConstraintLayout) rootView, contendor, gradient,
          iconPlay, imagen, titulo);
    }
    // getResourceName turns the int id back into its package:type/entry name, so the message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
