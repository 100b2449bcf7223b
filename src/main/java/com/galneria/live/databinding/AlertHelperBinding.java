/*
 * Binds the alert_helper layout: text, icons, a checkbox and two plain views under a
 * ConstraintLayout root. inflate builds the tree and hands the root to bind. bind looks up seven
 * children in order and builds the binding only if all are present. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class AlertHelperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarmInfo;

  @NonNull
  public final View alertBackground;

  @NonNull
  public final AppCompatImageView bellIcon;

  @NonNull
  public final AppCompatImageView closeIcon;

  @NonNull
  public final CheckBox dontShow;

  @NonNull
  public final View helperExterior;

  @NonNull
  public final TextView turnOnAlarms;

  /**
   * Private, so every instance comes from bind with all seven views non-null.
   */
  private AlertHelperBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alarmInfo,
      @NonNull View alertBackground, @NonNull AppCompatImageView bellIcon,
      @NonNull AppCompatImageView closeIcon, @NonNull CheckBox dontShow,
      @NonNull View helperExterior, @NonNull TextView turnOnAlarms) {
    this.rootView = rootView;
    this.alarmInfo = alarmInfo;
    this.alertBackground = alertBackground;
    this.bellIcon = bellIcon;
    this.closeIcon = closeIcon;
    this.dontShow = dontShow;
    this.helperExterior = helperExterior;
    this.turnOnAlarms = turnOnAlarms;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertHelperBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, nothing is attached and the root has no container to create its layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so bind receives the layout root and never the parent.
    View root = inflater.inflate(R.layout.alert_helper, parent, false);
    if (attachToParent) {
      // Throws when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertHelperBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // id is set before each lookup, so a break carries the missing view's id to the error path.
    missingId: {
      id = R.id.alarm_info;
      TextView alarmInfo = ViewBindings.findChildViewById(rootView, id);
      if (alarmInfo == null) {
        break missingId;
      }

      id = R.id.alertBackground;
      View alertBackground = ViewBindings.findChildViewById(rootView, id);
      if (alertBackground == null) {
        break missingId;
      }

      id = R.id.bellIcon;
      AppCompatImageView bellIcon = ViewBindings.findChildViewById(rootView, id);
      if (bellIcon == null) {
        break missingId;
      }

      id = R.id.closeIcon;
      AppCompatImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // The lookup expects a CheckBox at this id; the binding is not built if no view carries it.
      id = R.id.dont_show;
      CheckBox dontShow = ViewBindings.findChildViewById(rootView, id);
      if (dontShow == null) {
        break missingId;
      }

      // Fetched as a plain View, so any widget type with this id satisfies the lookup.
      id = R.id.helper_exterior;
      View helperExterior = ViewBindings.findChildViewById(rootView, id);
      if (helperExterior == null) {
        break missingId;
      }

      id = R.id.turn_on_alarms;
      TextView turnOnAlarms = ViewBindings.findChildViewById(rootView, id);
      if (turnOnAlarms == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new AlertHelperBinding((ConstraintLayout) rootView, alarmInfo, alertBackground,
          bellIcon, closeIcon, dontShow, helperExterior, turnOnAlarms);
    }
    // For example, with turn_on_alarms absent, the first six lookups pass and the message names
    // R.id.turn_on_alarms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
