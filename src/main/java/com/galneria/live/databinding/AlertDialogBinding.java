/*
 * Binds the alert_dialog layout: a ConstraintLayout root holding a background view, a text view
 * and an icon. inflate produces the tree and passes its root to bind. bind looks up the three
 * children in order and builds the binding, or throws a NullPointerException naming the first id
 * it cannot find.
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

public final class AlertDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View alertBackground;

  @NonNull
  public final TextView alertText;

  @NonNull
  public final AppCompatImageView bellIcon;

  /**
   * Only bind calls this, once all three lookups have returned views.
   */
  private AlertDialogBinding(@NonNull ConstraintLayout rootView, @NonNull View alertBackground,
      @NonNull TextView alertText, @NonNull AppCompatImageView bellIcon) {
    this.rootView = rootView;
    this.alertBackground = alertBackground;
    this.alertText = alertText;
    this.bellIcon = bellIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view by hand, so bind always gets the layout's root rather
    // than the parent.
    View root = inflater.inflate(R.layout.alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The id is recorded before each lookup, so a break leaves the id of the view that was not
    // found.
    missingId: {
      id = R.id.alertBackground;
      View alertBackground = ViewBindings.findChildViewById(rootView, id);
      if (alertBackground == null) {
        break missingId;
      }

      id = R.id.alertText;
      TextView alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      id = R.id.bellIcon;
      AppCompatImageView bellIcon = ViewBindings.findChildViewById(rootView, id);
      if (bellIcon == null) {
        break missingId;
      }

      // Cast of the root: a non-ConstraintLayout root throws ClassCastException here.
      return new AlertDialogBinding((ConstraintLayout) rootView, alertBackground, alertText,
          bellIcon);
    }
    // For example, if bellIcon is absent, id still holds R.id.bellIcon and its resource name
    // appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
