/*
 * Binds the firebase_alert layout, a ConstraintLayout root with seven required children: two plain
 * Views, an ImageView close control, a bell AppCompatImageView, a Button and two TextViews. Both
 * inflate overloads route into bind, which looks each id up below the root in declaration order
 * and fails on the first one absent. Because construction is private and bind returns only after
 * every lookup succeeds, no instance carries a null field.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class FirebaseAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so only View members are reachable without a cast.
   */
  @NonNull
  public final View alertBackground;

  @NonNull
  public final ImageView alertIvClose;

  @NonNull
  public final AppCompatImageView bellIcon;

  @NonNull
  public final Button buttonEveryday;

  /**
   * Typed as TextView, unlike buttonEveryday's Button, so code using it gets TextView members
   * only.
   */
  @NonNull
  public final TextView buttonToday;

  @NonNull
  public final View exterior;

  @NonNull
  public final TextView textView;

  private FirebaseAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull View alertBackground, @NonNull ImageView alertIvClose,
      @NonNull AppCompatImageView bellIcon, @NonNull Button buttonEveryday,
      @NonNull TextView buttonToday, @NonNull View exterior, @NonNull TextView textView) {
    this.rootView = rootView;
    this.alertBackground = alertBackground;
    this.alertIvClose = alertIvClose;
    this.bellIcon = bellIcon;
    this.buttonEveryday = buttonEveryday;
    this.buttonToday = buttonToday;
    this.exterior = exterior;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirebaseAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirebaseAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the layout root as the result; when attachToParent is true the view
    // is added by hand, and a null parent there would throw from addView.
    View root = inflater.inflate(R.layout.firebase_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirebaseAlertBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so the error can name it.
    int id;
    // Seven checks share one id variable, and whichever check fails first leaves its id there,
    // e.g. a layout lacking both bellIcon and exterior is reported as missing bellIcon.
    missingId: {
      id = R.id.alertBackground;
      View alertBackground = ViewBindings.findChildViewById(rootView, id);
      if (alertBackground == null) {
        break missingId;
      }

      id = R.id.alertIvClose;
      ImageView alertIvClose = ViewBindings.findChildViewById(rootView, id);
      if (alertIvClose == null) {
        break missingId;
      }

      id = R.id.bellIcon;
      AppCompatImageView bellIcon = ViewBindings.findChildViewById(rootView, id);
      if (bellIcon == null) {
        break missingId;
      }

      id = R.id.buttonEveryday;
      Button buttonEveryday = ViewBindings.findChildViewById(rootView, id);
      if (buttonEveryday == null) {
        break missingId;
      }

      id = R.id.buttonToday;
      TextView buttonToday = ViewBindings.findChildViewById(rootView, id);
      if (buttonToday == null) {
        break missingId;
      }

      id = R.id.exterior;
      View exterior = ViewBindings.findChildViewById(rootView, id);
      if (exterior == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of another type throws
      // ClassCastException here even after all lookups passed.
      return new FirebaseAlertBinding((ConstraintLayout) rootView, alertBackground, alertIvClose,
          bellIcon, buttonEveryday, buttonToday, exterior, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
