/*
 * Binds the switch activity layout, a ConstraintLayout with a game icon, a progress bar and two
 * text views, to typed fields. inflate produces the root and passes it to bind. bind requires all
 * four children and throws naming the first one absent. Callers then read the fields, which never
 * change.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;

public final class ViewSwitchActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivGameIcon;

  @NonNull
  public final ProgressBar lpiProgress;

  @NonNull
  public final TextView tvGameTitle;

  @NonNull
  public final TextView tvGoBtn;

  private ViewSwitchActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivGameIcon, @NonNull ProgressBar lpiProgress,
      @NonNull TextView tvGameTitle, @NonNull TextView tvGoBtn) {
    this.rootView = rootView;
    this.ivGameIcon = ivGameIcon;
    this.lpiProgress = lpiProgress;
    this.tvGameTitle = tvGameTitle;
    this.tvGoBtn = tvGoBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSwitchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSwitchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. The root is added to parent below only when
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.view_switch_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSwitchActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before each lookup so the error below names whichever view was absent. For
      // example, with ivGameIcon present and lpiProgress missing, id holds R.id.lpiProgress at the
      // break.
      id = R.id.ivGameIcon;
      ImageView ivGameIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGameIcon == null) {
        break missingId;
      }

      id = R.id.lpiProgress;
      ProgressBar lpiProgress = ViewBindings.findChildViewById(rootView, id);
      if (lpiProgress == null) {
        break missingId;
      }

      id = R.id.tvGameTitle;
      TextView tvGameTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGameTitle == null) {
        break missingId;
      }

      id = R.id.tvGoBtn;
      TextView tvGoBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvGoBtn == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups succeed, so a missing view is reported
      // before a non-ConstraintLayout root would fail the cast.
      return new ViewSwitchActivityBinding((ConstraintLayout) rootView, ivGameIcon, lpiProgress,
          tvGameTitle, tvGoBtn);
    }
    // Resolves the saved id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
