/*
 * Wraps the image layout, a ConstraintLayout root holding one SimpleDraweeView. bind stores the
 * root twice, as rootView and contenedor. Because it needs only the single imagen lookup, it
 * checks directly without a labeled block.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout contenedor;

  @NonNull
  public final SimpleDraweeView imagen;

  private ImageBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contenedor,
      @NonNull SimpleDraweeView imagen) {
    this.rootView = rootView;
    this.contenedor = contenedor;
    this.imagen = imagen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so bind sees the layout root; when attachToParent is true, parent must
    // be non-null.
    View root = inflater.inflate(R.layout.image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a ConstraintLayout throws
    // ClassCastException before imagen is checked.
    ConstraintLayout contenedor = (ConstraintLayout) rootView;

    int id = R.id.imagen;
    SimpleDraweeView imagen = ViewBindings.findChildViewById(rootView, id);
    if (imagen == null) {
      // Names the id, such as package:id/imagen, in the exception message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ImageBinding((ConstraintLayout) rootView, contenedor, imagen);
  }
}
