/*
 * Wraps a single carousel item layout whose root container also serves as the contendor field. It
 * exposes the live icon, image, logo and title as typed fields. inflate builds the tree and passes
 * its root to bind. bind verifies the four children in order and throws on the first absent one,
 * naming it by resource name. A finished binding holds only non-null, unchanging references.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemVideoVivoCarouselSingleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contendor;

  @NonNull
  public final AppCompatImageView iconEnvivo;

  @NonNull
  public final SimpleDraweeView imagen;

  @NonNull
  public final SimpleDraweeView logo;

  @NonNull
  public final TextView titulo;

  /**
   * The constructor is private and runs only at the end of bind, once every child lookup has
   * returned a view.
   */
  private ItemVideoVivoCarouselSingleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contendor, @NonNull AppCompatImageView iconEnvivo,
      @NonNull SimpleDraweeView imagen, @NonNull SimpleDraweeView logo, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.contendor = contendor;
    this.iconEnvivo = iconEnvivo;
    this.imagen = imagen;
    this.logo = logo;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoVivoCarouselSingleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root has no container yet, and the caller must add it before it
    // is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoVivoCarouselSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is asked not to attach, so it returns the layout root itself. The optional addView
    // below then attaches that same root.
    View root = inflater.inflate(R.layout.item_video_vivo_carousel_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoVivoCarouselSingleBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      // The root is cast instead of looked up, because findChildViewById searches only below it.
      // This cast comes before any id check, so a wrong root type fails with ClassCastException
      // before a missing child is reported.
      ConstraintLayout contendor = (ConstraintLayout) rootView;

      id = R.id.icon_envivo;
      AppCompatImageView iconEnvivo = ViewBindings.findChildViewById(rootView, id);
      if (iconEnvivo == null) {
        break missingId;
      }

      id = R.id.imagen;
      SimpleDraweeView imagen = ViewBindings.findChildViewById(rootView, id);
      if (imagen == null) {
        break missingId;
      }

      id = R.id.logo;
      // imagen and logo are both SimpleDraweeView and are told apart only by id. A layout that
      // lacks logo fails here even if imagen was found.
      SimpleDraweeView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      return new ItemVideoVivoCarouselSingleBinding((ConstraintLayout) rootView, contendor,
          iconEnvivo, imagen, logo, titulo);
    }
    // Example: a layout without titulo passes the first three checks, then id holds R.id.titulo,
    // and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
