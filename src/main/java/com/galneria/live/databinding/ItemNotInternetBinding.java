/*
 * Binds the views of the item_not_internet layout to typed fields, so callers reach them without
 * their own findViewById calls. Both inflate overloads end in bind, which looks up each required
 * child by ID and casts the root to ConstraintLayout. bind throws if any child is absent, so a
 * binding that is returned has every field set. getRoot gives back the inflated root for the
 * caller to place. The constructor is private, so instances come only from these static factories.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ItemNotInternetBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot. It is the same object as clNotInternet, because bind
   * fills both from one cast of the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnNotInternetRefresh;

  /**
   * Not found by a child lookup: bind assigns the root view itself here.
   */
  @NonNull
  public final ConstraintLayout clNotInternet;

  /**
   * The three guidelines are required just like the visible children, so a layout without any one
   * of them makes bind throw.
   */
  @NonNull
  public final Guideline guidelineH1;

  @NonNull
  public final Guideline guidelineV1;

  @NonNull
  public final Guideline guidelineV2;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivNotConnection;

  @NonNull
  public final TextView tvNotInternetDescription;

  @NonNull
  public final TextView tvNotInternetTitle;

  private ItemNotInternetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnNotInternetRefresh, @NonNull ConstraintLayout clNotInternet,
      @NonNull Guideline guidelineH1, @NonNull Guideline guidelineV1,
      @NonNull Guideline guidelineV2, @NonNull ImageView ivLogo, @NonNull ImageView ivNotConnection,
      @NonNull TextView tvNotInternetDescription, @NonNull TextView tvNotInternetTitle) {
    this.rootView = rootView;
    this.btnNotInternetRefresh = btnNotInternetRefresh;
    this.clNotInternet = clNotInternet;
    this.guidelineH1 = guidelineH1;
    this.guidelineV1 = guidelineV1;
    this.guidelineV2 = guidelineV2;
    this.ivLogo = ivLogo;
    this.ivNotConnection = ivNotConnection;
    this.tvNotInternetDescription = tvNotInternetDescription;
    this.tvNotInternetTitle = tvNotInternetTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotInternetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotInternetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachToParent is true. Here parent only
    // supplies layout params, and the add happens on the next lines. Passing attachToParent true
    // with a null parent makes parent.addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.item_not_internet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotInternetBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every missing view breaks out of this labeled block to the shared error code. id always
    // holds the ID of the lookup that just ran. Example: if btnNotInternetRefresh is found but
    // guidelineH1 is not, id equals R.id.guidelineH1 when the break runs.
    missingId: {
      id = R.id.btnNotInternetRefresh;
      Button btnNotInternetRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnNotInternetRefresh == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a ConstraintLayout throws
      // ClassCastException here, before the remaining seven lookups run, instead of the
      // missing-view error.
      ConstraintLayout clNotInternet = (ConstraintLayout) rootView;

      id = R.id.guidelineH1;
      Guideline guidelineH1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineH1 == null) {
        break missingId;
      }

      id = R.id.guidelineV1;
      Guideline guidelineV1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV1 == null) {
        break missingId;
      }

      id = R.id.guidelineV2;
      Guideline guidelineV2 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV2 == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ivNotConnection;
      ImageView ivNotConnection = ViewBindings.findChildViewById(rootView, id);
      if (ivNotConnection == null) {
        break missingId;
      }

      id = R.id.tvNotInternetDescription;
      TextView tvNotInternetDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvNotInternetDescription == null) {
        break missingId;
      }

      id = R.id.tvNotInternetTitle;
      TextView tvNotInternetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotInternetTitle == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null. The root is cast again for the
      // rootView field.
      return new ItemNotInternetBinding((ConstraintLayout) rootView, btnNotInternetRefresh,
          clNotInternet, guidelineH1, guidelineV1, guidelineV2, ivLogo, ivNotConnection,
          tvNotInternetDescription, tvNotInternetTitle);
    }
    // Reached only through a break. getResourceName turns the int ID into its full
    // package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
