/*
 * Binds the item_bigger_video_3 layout, whose ConstraintLayout root contains a SimpleDraweeView
 * and a TextView found by id. contendor is not looked up: it is the root itself, so it and getRoot
 * return the same view. The inflate methods inflate unattached, add the root to parent only on
 * request, and end in bind.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemBiggerVideo3Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contendor;

  @NonNull
  public final SimpleDraweeView gif;

  @NonNull
  public final TextView titulo;

  private ItemBiggerVideo3Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contendor, @NonNull SimpleDraweeView gif,
      @NonNull TextView titulo) {
    this.rootView = rootView;
    this.contendor = contendor;
    this.gif = gif;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBiggerVideo3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBiggerVideo3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through the inflater would return parent instead of the new root, so attaching is
    // left to addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_bigger_video_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBiggerVideo3Binding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be named in the error.
    int id;
    missingId: {
      // Taken from the root by cast before any id lookup, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout contendor = (ConstraintLayout) rootView;

      // gif is checked before titulo, so if both are absent the error names gif.
      id = R.id.gif;
      SimpleDraweeView gif = ViewBindings.findChildViewById(rootView, id);
      if (gif == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      return new ItemBiggerVideo3Binding((ConstraintLayout) rootView, contendor, gif, titulo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
