/*
 * Binds the views of the item_program layout to typed fields: two image buttons and three text
 * views under a ConstraintLayout root. Both inflate overloads pass the inflated root to bind. bind
 * looks up the five children in a fixed order and throws on the first one missing, so a returned
 * binding has no null fields. Unlike several sibling bindings, no field here aliases the root;
 * only getRoot exposes it.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ItemProgramBinding implements ViewBinding {
  /**
   * The only field not found by a child lookup. It comes from casting the view given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton bellCircle;

  @NonNull
  public final AppCompatImageButton bellIcon;

  @NonNull
  public final TextView liveLabel;

  @NonNull
  public final TextView programName;

  @NonNull
  public final TextView programStart;

  private ItemProgramBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton bellCircle, @NonNull AppCompatImageButton bellIcon,
      @NonNull TextView liveLabel, @NonNull TextView programName, @NonNull TextView programStart) {
    this.rootView = rootView;
    this.bellCircle = bellCircle;
    this.bellIcon = bellIcon;
    this.liveLabel = liveLabel;
    this.programName = programName;
    this.programStart = programStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the item root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflate time. When attachToParent is true, the view is added by
    // hand below, which throws a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.item_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProgramBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // id must be set before each break, because the code after the block reads it to name the
    // missing view. Example: with bellCircle present and bellIcon absent, the message names
    // bellIcon.
    missingId: {
      id = R.id.bellCircle;
      // The lookup result is assigned to AppCompatImageButton without a check, so a view of an
      // unrelated class under this ID fails with ClassCastException at this assignment.
      AppCompatImageButton bellCircle = ViewBindings.findChildViewById(rootView, id);
      if (bellCircle == null) {
        break missingId;
      }

      id = R.id.bellIcon;
      AppCompatImageButton bellIcon = ViewBindings.findChildViewById(rootView, id);
      if (bellIcon == null) {
        break missingId;
      }

      id = R.id.liveLabel;
      TextView liveLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveLabel == null) {
        break missingId;
      }

      id = R.id.programName;
      TextView programName = ViewBindings.findChildViewById(rootView, id);
      if (programName == null) {
        break missingId;
      }

      id = R.id.programStart;
      TextView programStart = ViewBindings.findChildViewById(rootView, id);
      if (programStart == null) {
        break missingId;
      }

      // The root cast happens only here, so a root that is not a ConstraintLayout is detected only
      // after all five lookups succeed.
      return new ItemProgramBinding((ConstraintLayout) rootView, bellCircle, bellIcon, liveLabel,
          programName, programStart);
    }
    // Only a break reaches this line. The int ID is turned into its resource name so the exception
    // text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
