/*
 * Binds the five text views of the view_best_player layout, which has a LinearLayout root, to
 * typed fields so callers skip repeated ID lookups. Callers either inflate the layout, which then
 * binds it, or pass an already inflated root to bind. bind looks up each child in a fixed order
 * and throws on the first one that is absent, so a constructed binding holds only non-null views.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;

public final class ViewBestPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAwayName;

  @NonNull
  public final TextView tvAwayStat;

  @NonNull
  public final TextView tvHomeName;

  @NonNull
  public final TextView tvHomeStat;

  @NonNull
  public final TextView tvStatLabel;

  private ViewBestPlayerBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAwayName,
      @NonNull TextView tvAwayStat, @NonNull TextView tvHomeName, @NonNull TextView tvHomeStat,
      @NonNull TextView tvStatLabel) {
    this.rootView = rootView;
    this.tvAwayName = tvAwayName;
    this.tvAwayStat = tvAwayStat;
    this.tvHomeName = tvHomeName;
    this.tvHomeStat = tvHomeStat;
    this.tvStatLabel = tvStatLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBestPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBestPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed on purpose, because with true LayoutInflater returns the parent instead of
    // the inflated view, and bind would then search the wrong tree. Attaching is done by hand
    // below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_best_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBestPlayerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just tried. For
    // example, if tvHomeName is absent, id equals R.id.tvHomeName at the break, and the exception
    // reports that entry.
    missingId: {
      id = R.id.tvAwayName;
      TextView tvAwayName = ViewBindings.findChildViewById(rootView, id);
      if (tvAwayName == null) {
        break missingId;
      }

      id = R.id.tvAwayStat;
      TextView tvAwayStat = ViewBindings.findChildViewById(rootView, id);
      if (tvAwayStat == null) {
        break missingId;
      }

      id = R.id.tvHomeName;
      TextView tvHomeName = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeName == null) {
        break missingId;
      }

      id = R.id.tvHomeStat;
      TextView tvHomeStat = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeStat == null) {
        break missingId;
      }

      id = R.id.tvStatLabel;
      TextView tvStatLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStatLabel == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ViewBestPlayerBinding((LinearLayout) rootView, tvAwayName, tvAwayStat, tvHomeName,
          tvHomeStat, tvStatLabel);
    }
    // This line is reached only through a break, and getResourceName turns the numeric ID into its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
