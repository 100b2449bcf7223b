/*
 * Binds the item_recomendador_fb_adapter layout: an image, a title, a RecyclerView, and the root
 * ConstraintLayout, which is exposed twice. bind looks up the three children in turn and throws on
 * the first one absent. It takes the root itself as fbMainContainer. The inflate overloads only
 * create the view tree and pass it to bind.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ItemRecomendadorFbAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fbIvProfile;

  /**
   * The root view itself, not a child, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout fbMainContainer;

  /**
   * Only found and stored here; nothing in this class sets its adapter or layout manager.
   */
  @NonNull
  public final RecyclerView fbRv;

  @NonNull
  public final TextView fbTitle;

  private ItemRecomendadorFbAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView fbIvProfile, @NonNull ConstraintLayout fbMainContainer,
      @NonNull RecyclerView fbRv, @NonNull TextView fbTitle) {
    this.rootView = rootView;
    this.fbIvProfile = fbIvProfile;
    this.fbMainContainer = fbMainContainer;
    this.fbRv = fbRv;
    this.fbTitle = fbTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecomendadorFbAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecomendadorFbAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached. Only when attachToParent is true is the root added to parent, which
    // must then be non-null.
    View root = inflater.inflate(R.layout.item_recomendador_fb_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecomendadorFbAdapterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The error path after this block reads id, so each lookup first stores its ID there.
    missingId: {
      id = R.id.fbIvProfile;
      ImageView fbIvProfile = ViewBindings.findChildViewById(rootView, id);
      if (fbIvProfile == null) {
        break missingId;
      }

      // Cast, not looked up: a root of another type throws ClassCastException here, after
      // fbIvProfile has been found but before fbRv is searched.
      ConstraintLayout fbMainContainer = (ConstraintLayout) rootView;

      id = R.id.fbRv;
      RecyclerView fbRv = ViewBindings.findChildViewById(rootView, id);
      if (fbRv == null) {
        break missingId;
      }

      id = R.id.fbTitle;
      TextView fbTitle = ViewBindings.findChildViewById(rootView, id);
      if (fbTitle == null) {
        break missingId;
      }

      // Runs only when fbIvProfile, fbRv and fbTitle are all present. rootView and fbMainContainer
      // receive the same object.
      return new ItemRecomendadorFbAdapterBinding((ConstraintLayout) rootView, fbIvProfile,
          fbMainContainer, fbRv, fbTitle);
    }
    // Entered only by a break. getResourceName expands the int ID into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
