/*
 * Binds the item_gif_adapter layout: a ConstraintLayout root with a SimpleDraweeView, a plain View
 * and two TextViews, each found by id. Both inflate methods build the tree unattached, optionally
 * attach it to parent, and pass the root to bind. bind returns a binding only after all four
 * lookups succeed; otherwise it throws with the resource name of the first one that failed.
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

public final class ItemGifAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SimpleDraweeView gif;

  @NonNull
  public final View gradient;

  @NonNull
  public final TextView subtitulo;

  @NonNull
  public final TextView titulo;

  private ItemGifAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleDraweeView gif, @NonNull View gradient, @NonNull TextView subtitulo,
      @NonNull TextView titulo) {
    this.rootView = rootView;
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
  public static ItemGifAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGifAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because then it would return parent rather than the
    // new root; addView handles attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_gif_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGifAdapterBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be named in the error.
    int id;
    // Lookup order is gif, gradient, subtitulo, titulo; if gradient and titulo are both absent,
    // only gradient is reported.
    missingId: {
      id = R.id.gif;
      SimpleDraweeView gif = ViewBindings.findChildViewById(rootView, id);
      if (gif == null) {
        break missingId;
      }

      id = R.id.gradient;
      // gradient is kept as a plain View, so a view of any type with this id satisfies the lookup.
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

      return new ItemGifAdapterBinding((ConstraintLayout) rootView, gif, gradient, subtitulo,
          titulo);
    }
    // getResourceName turns the int id kept from the failed lookup into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
