/*
 * Binds the view tree of layout item_gif_d_adapter, exposing the root ConstraintLayout, a
 * SimpleDraweeView, a gradient View and two TextViews as final fields. Calls go from either
 * inflate overload into bind. bind checks the four child ids one after another and returns a
 * binding only if each one was found. Otherwise no object is built and a NullPointerException
 * carries the resource name of the absent id.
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

public final class ItemGifDAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Set in bind to the root view itself, so container and getRoot() return the same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final SimpleDraweeView gif;

  @NonNull
  public final View gradient;

  @NonNull
  public final TextView subtitulo;

  @NonNull
  public final TextView titulo;

  private ItemGifDAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull SimpleDraweeView gif,
      @NonNull View gradient, @NonNull TextView subtitulo, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.container = container;
    this.gif = gif;
    this.gradient = gradient;
    this.subtitulo = subtitulo;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGifDAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGifDAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for its layout parameters but never attached by the
    // inflater. Attaching is done by the addView call, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_gif_d_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGifDAdapterBinding bind(@NonNull View rootView) {
    // The cast fails with ClassCastException if rootView is not a ConstraintLayout, before any
    // child is checked.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    // Each assignment to id comes right before its lookup, so a break leaves id naming exactly the
    // view that returned null.
    missingId: {
      id = R.id.gif;
      SimpleDraweeView gif = ViewBindings.findChildViewById(rootView, id);
      if (gif == null) {
        break missingId;
      }

      id = R.id.gradient;
      View gradient = ViewBindings.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.subtitulo;
      TextView subtitulo = ViewBindings.findChildViewById(rootView, id);
      if (subtitulo == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // The root is passed twice, once as the private rootView and once as the public container
      // field.
      return new ItemGifDAdapterBinding((ConstraintLayout) rootView, container, gif, gradient,
          subtitulo, titulo);
    }
    // Lookups stop at the first absent id, so only that one is reported, e.g. "...ID:
    // com.galneria.live:id/subtitulo".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
