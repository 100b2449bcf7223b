/*
 * Binds the bottom_menu layout, a ConstraintLayout root with two LinearLayout buttons, two
 * AppCompatImageViews and two TextViews, to typed final fields. Callers either inflate through one
 * of the overloads or hand an existing view to bind, and both routes run the same six lookups
 * before the private constructor is reached. The root must really be a ConstraintLayout, or the
 * cast in bind throws ClassCastException.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class BottomMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView apiHome;

  @NonNull
  public final AppCompatImageView apiLive;

  @NonNull
  public final LinearLayout homeButton;

  @NonNull
  public final LinearLayout liveButton;

  @NonNull
  public final TextView tvHome;

  @NonNull
  public final TextView tvLive;

  private BottomMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView apiHome, @NonNull AppCompatImageView apiLive,
      @NonNull LinearLayout homeButton, @NonNull LinearLayout liveButton, @NonNull TextView tvHome,
      @NonNull TextView tvLive) {
    this.rootView = rootView;
    this.apiHome = apiHome;
    this.apiLive = apiLive;
    this.homeButton = homeButton;
    this.liveButton = liveButton;
    this.tvHome = tvHome;
    this.tvLive = tvLive;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML have nothing to resolve against,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomMenuBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so the error can name it.
    int id;
    // Lookups run in field order and stop at the first miss, so only that one id is reported: if
    // apiHome is found but apiLive is not, id holds R.id.apiLive when the block is left.
    missingId: {
      id = R.id.apiHome;
      AppCompatImageView apiHome = ViewBindings.findChildViewById(rootView, id);
      if (apiHome == null) {
        break missingId;
      }

      id = R.id.apiLive;
      AppCompatImageView apiLive = ViewBindings.findChildViewById(rootView, id);
      if (apiLive == null) {
        break missingId;
      }

      id = R.id.homeButton;
      LinearLayout homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.liveButton;
      LinearLayout liveButton = ViewBindings.findChildViewById(rootView, id);
      if (liveButton == null) {
        break missingId;
      }

      id = R.id.tvHome;
      TextView tvHome = ViewBindings.findChildViewById(rootView, id);
      if (tvHome == null) {
        break missingId;
      }

      id = R.id.tvLive;
      TextView tvLive = ViewBindings.findChildViewById(rootView, id);
      if (tvLive == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null, which is what lets every field be
      // declared @NonNull.
      return new BottomMenuBinding((ConstraintLayout) rootView, apiHome, apiLive, homeButton,
          liveButton, tvHome, tvLive);
    }
    // getResourceName gives the full name with package, type and entry, so the message shows the
    // id entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
