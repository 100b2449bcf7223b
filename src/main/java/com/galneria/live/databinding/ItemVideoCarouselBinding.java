/*
 * Binds the item_video_carousel layout to typed fields: an inner ConstraintLayout, a
 * SimpleDraweeView, a CardView and two text views. bind looks up all five as children, in order,
 * and throws on the first one missing. It casts the root only when building the binding. Unlike
 * the sibling bindings, the ConstraintLayout field here is a child lookup, not the root.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemVideoCarouselBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by a child lookup, so it is a separate object from rootView, unlike the root-aliased
   * ConstraintLayout fields in the other item bindings.
   */
  @NonNull
  public final ConstraintLayout clVideoCarrusel;

  @NonNull
  public final SimpleDraweeView imagen;

  /**
   * The resource ID is itemCV_VC, while the field is itemCVVC.
   */
  @NonNull
  public final CardView itemCVVC;

  @NonNull
  public final TextView titulo;

  @NonNull
  public final TextView tvRecomendador;

  private ItemVideoCarouselBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clVideoCarrusel, @NonNull SimpleDraweeView imagen,
      @NonNull CardView itemCVVC, @NonNull TextView titulo, @NonNull TextView tvRecomendador) {
    this.rootView = rootView;
    this.clVideoCarrusel = clVideoCarrusel;
    this.imagen = imagen;
    this.itemCVVC = itemCVVC;
    this.titulo = titulo;
    this.tvRecomendador = tvRecomendador;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here. The view is added to parent only below, when attachToParent is true,
    // and a null parent then throws.
    View root = inflater.inflate(R.layout.item_video_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCarouselBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The code after this block reads id, so each lookup stores its ID before it can break.
    missingId: {
      // clVideoCarrusel is searched as a child of the root, so the root's own ID is not what is
      // matched here.
      id = R.id.clVideoCarrusel;
      ConstraintLayout clVideoCarrusel = ViewBindings.findChildViewById(rootView, id);
      if (clVideoCarrusel == null) {
        break missingId;
      }

      id = R.id.imagen;
      SimpleDraweeView imagen = ViewBindings.findChildViewById(rootView, id);
      if (imagen == null) {
        break missingId;
      }

      id = R.id.itemCV_VC;
      CardView itemCVVC = ViewBindings.findChildViewById(rootView, id);
      if (itemCVVC == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      id = R.id.tvRecomendador;
      TextView tvRecomendador = ViewBindings.findChildViewById(rootView, id);
      if (tvRecomendador == null) {
        break missingId;
      }

      // Runs only when all five lookups succeed. A root of another type throws ClassCastException
      // at this cast.
      return new ItemVideoCarouselBinding((ConstraintLayout) rootView, clVideoCarrusel, imagen,
          itemCVVC, titulo, tvRecomendador);
    }
    // getResourceName turns the int ID of the view that was not found into its full resource name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
