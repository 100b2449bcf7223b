/*
 * Gives typed access to the six child views of a carousel item layout: a container, a live icon,
 * an image, a card, a logo and a title. Both inflate overloads feed the new root into bind, and
 * bind can also wrap a view inflated elsewhere. bind looks up the six children in a fixed order
 * and either returns a fully populated binding or throws for the first id it lacks. The object has
 * no behaviour beyond holding these references.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemVideoVivoCarouselBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clVivoCarusel;

  @NonNull
  public final AppCompatImageView iconEnvivo;

  @NonNull
  public final SimpleDraweeView imagen;

  @NonNull
  public final CardView itemCv;

  @NonNull
  public final SimpleDraweeView logo;

  @NonNull
  public final TextView titulo;

  /**
   * The constructor is reached only from bind, after all six lookups have succeeded, so none of
   * the public fields can be null.
   */
  private ItemVideoVivoCarouselBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clVivoCarusel, @NonNull AppCompatImageView iconEnvivo,
      @NonNull SimpleDraweeView imagen, @NonNull CardView itemCv, @NonNull SimpleDraweeView logo,
      @NonNull TextView titulo) {
    this.rootView = rootView;
    this.clVivoCarusel = clVivoCarusel;
    this.iconEnvivo = iconEnvivo;
    this.imagen = imagen;
    this.itemCv = itemCv;
    this.logo = logo;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoVivoCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the item is neither attached nor given layout parameters from a
    // container, which matters for rows later added to a list.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoVivoCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_video_vivo_carousel, parent, false);
    // addView runs only after inflation has finished. attachToParent true with a null parent fails
    // on this call, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoVivoCarouselBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      // Checks run from clVivoCarusel to titulo. Example: with both logo and titulo absent, id is
      // R.id.logo when the block breaks, so only logo is named.
      id = R.id.clVivoCarusel;
      ConstraintLayout clVivoCarusel = ViewBindings.findChildViewById(rootView, id);
      if (clVivoCarusel == null) {
        break missingId;
      }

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

      id = R.id.itemCv;
      CardView itemCv = ViewBindings.findChildViewById(rootView, id);
      if (itemCv == null) {
        break missingId;
      }

      id = R.id.logo;
      // imagen and logo share the SimpleDraweeView type but are told apart only by their ids, so
      // swapping the ids in the layout would bind them silently to the wrong fields.
      SimpleDraweeView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // The root cast is unchecked. A root of another type throws ClassCastException, not the
      // NullPointerException below.
      return new ItemVideoVivoCarouselBinding((ConstraintLayout) rootView, clVivoCarusel, iconEnvivo,
          imagen, itemCv, logo, titulo);
    }
    // The resource name is read from the root's own Resources, so it resolves the id against the
    // same resources the layout came from.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
