/*
 * Wraps the view tree inflated from layout item_gif_c_adapter and keeps final, typed references to
 * its root and four child views, so callers need not look them up again. Both inflate overloads
 * end in bind, which resolves each child by id in a fixed order. It then either builds the binding
 * or throws an exception naming the first id it could not find.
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

public final class ItemGifCAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root once and passes that reference
   * for both parameters.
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

  private ItemGifCAdapterBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemGifCAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGifCAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout parameters from the
    // parent without adding the root to it. The addView below does the attaching, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_gif_c_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGifCAdapterBinding bind(@NonNull View rootView) {
    // Throws ClassCastException before any lookup if the bound root is not a ConstraintLayout.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    // Any null lookup breaks out of this labeled block, skipping the return, and control falls
    // through to the exception code with id still set.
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

      // Reached only when all four lookups succeeded, so every field of the new binding is
      // non-null.
      return new ItemGifCAdapterBinding((ConstraintLayout) rootView, container, gif, gradient,
          subtitulo, titulo);
    }
    // id still holds the lookup that failed, so the message names the first missing view, e.g.
    // "Missing required view with ID: com.galneria.live:id/gradient".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
