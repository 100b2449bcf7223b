/*
 * Binds the item_simple_adapter layout: a plain View, two SimpleDraweeView images, two text views,
 * and the root ConstraintLayout, which is exposed again as contendor. bind casts the root first,
 * then looks up five children in order, and throws on the first one absent. Both inflate overloads
 * lead into bind, so every instance passes through that check.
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

public final class ItemSimpleAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root view itself, the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contendor;

  /**
   * Typed as plain View, so any view class under this ID is accepted without a cast failure.
   */
  @NonNull
  public final View gradient;

  @NonNull
  public final SimpleDraweeView imagen;

  @NonNull
  public final SimpleDraweeView logo;

  @NonNull
  public final TextView titulo2;

  @NonNull
  public final TextView tituloMain;

  private ItemSimpleAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contendor, @NonNull View gradient,
      @NonNull SimpleDraweeView imagen, @NonNull SimpleDraweeView logo,
      @NonNull TextView titulo2, @NonNull TextView tituloMain) {
    this.rootView = rootView;
    this.contendor = contendor;
    this.gradient = gradient;
    this.imagen = imagen;
    this.logo = logo;
    this.titulo2 = titulo2;
    this.tituloMain = tituloMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSimpleAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSimpleAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false at inflate time. The view is added to parent by hand below, only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_simple_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimpleAdapterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // id carries the ID of the latest lookup out of this block, so the error path can name the
    // missing view.
    missingId: {
      // A root of the wrong type fails here with ClassCastException, before any child is searched.
      ConstraintLayout contendor = (ConstraintLayout) rootView;

      id = R.id.gradient;
      View gradient = ViewBindings.findChildViewById(rootView, id);
      if (gradient == null) {
        break missingId;
      }

      id = R.id.imagen;
      SimpleDraweeView imagen = ViewBindings.findChildViewById(rootView, id);
      if (imagen == null) {
        break missingId;
      }

      id = R.id.logo;
      SimpleDraweeView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.titulo2;
      TextView titulo2 = ViewBindings.findChildViewById(rootView, id);
      if (titulo2 == null) {
        break missingId;
      }

      // The ID is named titulo_main, while the field is tituloMain.
      id = R.id.titulo_main;
      TextView tituloMain = ViewBindings.findChildViewById(rootView, id);
      if (tituloMain == null) {
        break missingId;
      }

      // Runs only when all five lookups returned views. contendor and rootView are the same
      // object.
      return new ItemSimpleAdapterBinding((ConstraintLayout) rootView, contendor, gradient, imagen,
          logo, titulo2, tituloMain);
    }
    // getResourceName expands the int ID of the view that was not found into its full resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
