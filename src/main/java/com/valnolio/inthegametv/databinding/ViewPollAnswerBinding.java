/*
 * Holds typed references to the views of the poll answer layout, so callers can reach them without
 * repeated lookups. Both inflate methods build the layout and pass its root to bind, or a caller
 * can hand an already inflated root to bind directly. bind resolves each child once: optional ones
 * stay null when the layout lacks them, and a missing required one makes it throw. It then passes
 * everything to the private constructor, and the fields never change afterwards.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;
import com.valnolio.inthegametv.utils.SelectableFrameLayout;

public final class ViewPollAnswerBinding implements ViewBinding {
  /**
   * The root is kept as a plain View, so the layout's top element is not assumed to be any
   * particular container type.
   */
  @NonNull
  private final View rootView;

  /**
   * This is the same object as the root: bind assigns rootView to it instead of looking up a
   * child.
   */
  @NonNull
  public final View answerContainer;

  @Nullable
  public final LinearLayout baseContent;

  @Nullable
  public final ConstraintLayout clAnswerPoll;

  @Nullable
  public final ConstraintLayout clLogoContainer;

  @Nullable
  public final SelectableFrameLayout flSound;

  @Nullable
  public final SelectableFrameLayout flSoundAlternative;

  @Nullable
  public final ImageView ivFocusSelector;

  /**
   * ivIcon, the three pointsBadge views, tvAnswerStats and tvTitle are required. bind throws
   * rather than build a binding without them, so these fields are never null.
   */
  @NonNull
  public final ImageView ivIcon;

  @Nullable
  public final ImageView ivSound;

  @Nullable
  public final ImageView ivSoundAlternative;

  @NonNull
  public final LinearLayout pointsBadge;

  @NonNull
  public final ImageView pointsBadgeIcon;

  @NonNull
  public final TextView pointsBadgeLabel;

  @NonNull
  public final TextView tvAnswerStats;

  @Nullable
  public final TextView tvAnswerStatsAlternative;

  @Nullable
  public final TextView tvOdds;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this constructor, after it has checked every required view, and the arguments
   * are stored without further checks.
   */
  private ViewPollAnswerBinding(@NonNull View rootView, @NonNull View answerContainer,
      @Nullable LinearLayout baseContent, @Nullable ConstraintLayout clAnswerPoll,
      @Nullable ConstraintLayout clLogoContainer, @Nullable SelectableFrameLayout flSound,
      @Nullable SelectableFrameLayout flSoundAlternative, @Nullable ImageView ivFocusSelector,
      @NonNull ImageView ivIcon, @Nullable ImageView ivSound, @Nullable ImageView ivSoundAlternative,
      @NonNull LinearLayout pointsBadge, @NonNull ImageView pointsBadgeIcon,
      @NonNull TextView pointsBadgeLabel, @NonNull TextView tvAnswerStats,
      @Nullable TextView tvAnswerStatsAlternative, @Nullable TextView tvOdds,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.answerContainer = answerContainer;
    this.baseContent = baseContent;
    this.clAnswerPoll = clAnswerPoll;
    this.clLogoContainer = clLogoContainer;
    this.flSound = flSound;
    this.flSoundAlternative = flSoundAlternative;
    this.ivFocusSelector = ivFocusSelector;
    this.ivIcon = ivIcon;
    this.ivSound = ivSound;
    this.ivSoundAlternative = ivSoundAlternative;
    this.pointsBadge = pointsBadge;
    this.pointsBadgeIcon = pointsBadgeIcon;
    this.pointsBadgeLabel = pointsBadgeLabel;
    this.tvAnswerStats = tvAnswerStats;
    this.tvAnswerStatsAlternative = tvAnswerStatsAlternative;
    this.tvOdds = tvOdds;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPollAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPollAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when the caller asked for it. The parent is still
    // given so the inflater can build matching layout params, and attaching happens below. When
    // attachToParent is true, parent must not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.view_poll_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPollAnswerBinding bind(@NonNull View rootView) {
    // Optional views may stay null; a missing required view jumps to the error below.
    int id;
    // id is set just before each required lookup, so when a break leaves this block it names the
    // view that was not found. Optional lookups pass their id directly and leave id untouched. For
    // example, if ivIcon and pointsBadge exist but pointsBadgeIcon does not, id holds
    // R.id.pointsBadgeIcon at the break.
    missingId: {
      View answerContainer = rootView;

      LinearLayout baseContent = ViewBindings.findChildViewById(rootView, R.id.baseContent);

      ConstraintLayout clAnswerPoll = ViewBindings.findChildViewById(rootView, R.id.clAnswerPoll);

      ConstraintLayout clLogoContainer = ViewBindings.findChildViewById(rootView, R.id.clLogoContainer);

      SelectableFrameLayout flSound = ViewBindings.findChildViewById(rootView, R.id.flSound);

      SelectableFrameLayout flSoundAlternative =
          ViewBindings.findChildViewById(rootView, R.id.flSoundAlternative);

      ImageView ivFocusSelector = ViewBindings.findChildViewById(rootView, R.id.ivFocusSelector);

      // Required lookups run in field order, so only the first absent one is reported, even if
      // several are missing.
      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      ImageView ivSound = ViewBindings.findChildViewById(rootView, R.id.ivSound);

      ImageView ivSoundAlternative = ViewBindings.findChildViewById(rootView, R.id.ivSoundAlternative);

      id = R.id.pointsBadge;
      LinearLayout pointsBadge = ViewBindings.findChildViewById(rootView, id);
      if (pointsBadge == null) {
        break missingId;
      }

      id = R.id.pointsBadgeIcon;
      ImageView pointsBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (pointsBadgeIcon == null) {
        break missingId;
      }

      id = R.id.pointsBadgeLabel;
      TextView pointsBadgeLabel = ViewBindings.findChildViewById(rootView, id);
      if (pointsBadgeLabel == null) {
        break missingId;
      }

      id = R.id.tvAnswerStats;
      TextView tvAnswerStats = ViewBindings.findChildViewById(rootView, id);
      if (tvAnswerStats == null) {
        break missingId;
      }

      TextView tvAnswerStatsAlternative =
          ViewBindings.findChildViewById(rootView, R.id.tvAnswerStatsAlternative);

      TextView tvOdds = ViewBindings.findChildViewById(rootView, R.id.tvOdds);

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all six required lookups found their views.
      return new ViewPollAnswerBinding(rootView, answerContainer, baseContent, clAnswerPoll,
          clLogoContainer, flSound, flSoundAlternative, ivFocusSelector, ivIcon, ivSound,
          ivSoundAlternative, pointsBadge, pointsBadgeIcon, pointsBadgeLabel, tvAnswerStats,
          tvAnswerStatsAlternative, tvOdds, tvTitle);
    }
    // This point is reached only through a break. The numeric id is turned into its resource name
    // so the exception message identifies the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
