/*
 * Binds the view_extra_info layout to typed fields: the menu and close buttons, the timer views,
 * three TickerView counters with their labels and logos, the separators and the containers. bind
 * treats most children as required and throws on the first one missing. flNoTimer,
 * flSection4Separator4, flSection4Separator5, itgBottomButtons and userPoints are looked up
 * without a check and may be null. The root is exposed twice, once through getRoot and once as
 * llExtraContainer. inflate builds the tree and then calls bind, so both entry points run the same
 * checks.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;
import com.valnolio.inthegametv.utils.ticker.TickerView;

public final class ViewExtraInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final LinearLayout extraInfoContainer;

  @NonNull
  public final FrameLayout flExpointsContainer;

  @NonNull
  public final FrameLayout flLevelContainer;

  /**
   * Null whenever the inflated layout has no view with this ID, so callers must check it before
   * use.
   */
  @Nullable
  public final FrameLayout flNoTimer;

  @NonNull
  public final FrameLayout flPointsContainer;

  @NonNull
  public final FrameLayout flSection4Separator1;

  @NonNull
  public final FrameLayout flSection4Separator2;

  @NonNull
  public final FrameLayout flSection4Separator3;

  /**
   * This separator and flSection4Separator5 may be null, unlike separators 1 to 3, which bind
   * requires.
   */
  @Nullable
  public final FrameLayout flSection4Separator4;

  @Nullable
  public final FrameLayout flSection4Separator5;

  /**
   * Null when the layout has no itgBottomButtons view.
   */
  @Nullable
  public final LinearLayout itgBottomButtons;

  @NonNull
  public final ImageView ivCoinsLogo;

  @NonNull
  public final ImageView ivExpointsLogo;

  @NonNull
  public final ImageView ivTimer;

  /**
   * The same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final LinearLayout llExtraContainer;

  @NonNull
  public final TextView menuButton;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView timerText2;

  @NonNull
  public final FrameLayout timerView;

  /**
   * tvCredits, tvExpoints and tvLevel are typed as TickerView, so a plain view under these IDs
   * would make the generic lookup in bind throw ClassCastException.
   */
  @NonNull
  public final TickerView tvCredits;

  @NonNull
  public final TextView tvCreditsLabel;

  @NonNull
  public final TickerView tvExpoints;

  @NonNull
  public final TextView tvExpointsLabel;

  @NonNull
  public final TickerView tvLevel;

  @NonNull
  public final TextView tvLevelLabel;

  /**
   * Null when the layout has no userPoints view.
   */
  @Nullable
  public final LinearLayout userPoints;

  private ViewExtraInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView closeButton,
      @NonNull LinearLayout extraInfoContainer, @NonNull FrameLayout flExpointsContainer,
      @NonNull FrameLayout flLevelContainer, @Nullable FrameLayout flNoTimer,
      @NonNull FrameLayout flPointsContainer, @NonNull FrameLayout flSection4Separator1,
      @NonNull FrameLayout flSection4Separator2, @NonNull FrameLayout flSection4Separator3,
      @Nullable FrameLayout flSection4Separator4, @Nullable FrameLayout flSection4Separator5,
      @Nullable LinearLayout itgBottomButtons, @NonNull ImageView ivCoinsLogo,
      @NonNull ImageView ivExpointsLogo, @NonNull ImageView ivTimer,
      @NonNull LinearLayout llExtraContainer, @NonNull TextView menuButton,
      @NonNull TextView timerText, @NonNull TextView timerText2, @NonNull FrameLayout timerView,
      @NonNull TickerView tvCredits, @NonNull TextView tvCreditsLabel,
      @NonNull TickerView tvExpoints, @NonNull TextView tvExpointsLabel,
      @NonNull TickerView tvLevel, @NonNull TextView tvLevelLabel,
      @Nullable LinearLayout userPoints) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.extraInfoContainer = extraInfoContainer;
    this.flExpointsContainer = flExpointsContainer;
    this.flLevelContainer = flLevelContainer;
    this.flNoTimer = flNoTimer;
    this.flPointsContainer = flPointsContainer;
    this.flSection4Separator1 = flSection4Separator1;
    this.flSection4Separator2 = flSection4Separator2;
    this.flSection4Separator3 = flSection4Separator3;
    this.flSection4Separator4 = flSection4Separator4;
    this.flSection4Separator5 = flSection4Separator5;
    this.itgBottomButtons = itgBottomButtons;
    this.ivCoinsLogo = ivCoinsLogo;
    this.ivExpointsLogo = ivExpointsLogo;
    this.ivTimer = ivTimer;
    this.llExtraContainer = llExtraContainer;
    this.menuButton = menuButton;
    this.timerText = timerText;
    this.timerText2 = timerText2;
    this.timerView = timerView;
    this.tvCredits = tvCredits;
    this.tvCreditsLabel = tvCreditsLabel;
    this.tvExpoints = tvExpoints;
    this.tvExpointsLabel = tvExpointsLabel;
    this.tvLevel = tvLevel;
    this.tvLevelLabel = tvLevelLabel;
    this.userPoints = userPoints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExtraInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewExtraInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. Passing true would make inflate return the parent
    // instead of this root, so the root is attached by hand, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.view_extra_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewExtraInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id before searching, so a break leaves the ID that failed. For
    // example, if ivTimer is missing, every earlier check has passed, id equals R.id.ivTimer, and
    // the exception names that entry.
    missingId: {
      id = R.id.closeButton;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.extraInfoContainer;
      LinearLayout extraInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (extraInfoContainer == null) {
        break missingId;
      }

      id = R.id.flExpointsContainer;
      FrameLayout flExpointsContainer = ViewBindings.findChildViewById(rootView, id);
      if (flExpointsContainer == null) {
        break missingId;
      }

      id = R.id.flLevelContainer;
      FrameLayout flLevelContainer = ViewBindings.findChildViewById(rootView, id);
      if (flLevelContainer == null) {
        break missingId;
      }

      // Optional: may be absent in some layout variants
      FrameLayout flNoTimer = ViewBindings.findChildViewById(rootView, R.id.flNoTimer);

      id = R.id.flPointsContainer;
      FrameLayout flPointsContainer = ViewBindings.findChildViewById(rootView, id);
      if (flPointsContainer == null) {
        break missingId;
      }

      id = R.id.flSection4Separator1;
      FrameLayout flSection4Separator1 = ViewBindings.findChildViewById(rootView, id);
      if (flSection4Separator1 == null) {
        break missingId;
      }

      id = R.id.flSection4Separator2;
      FrameLayout flSection4Separator2 = ViewBindings.findChildViewById(rootView, id);
      if (flSection4Separator2 == null) {
        break missingId;
      }

      id = R.id.flSection4Separator3;
      FrameLayout flSection4Separator3 = ViewBindings.findChildViewById(rootView, id);
      if (flSection4Separator3 == null) {
        break missingId;
      }

      // Separators 4 and 5 and itgBottomButtons are fetched without setting id or checking the
      // result. Their absence never reaches the exception path and only leaves the field null.
      FrameLayout flSection4Separator4 = ViewBindings.findChildViewById(rootView,
          R.id.flSection4Separator4);

      FrameLayout flSection4Separator5 = ViewBindings.findChildViewById(rootView,
          R.id.flSection4Separator5);

      LinearLayout itgBottomButtons = ViewBindings.findChildViewById(rootView,
          R.id.itgBottomButtons);

      id = R.id.ivCoinsLogo;
      ImageView ivCoinsLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivCoinsLogo == null) {
        break missingId;
      }

      id = R.id.ivExpointsLogo;
      ImageView ivExpointsLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivExpointsLogo == null) {
        break missingId;
      }

      id = R.id.ivTimer;
      ImageView ivTimer = ViewBindings.findChildViewById(rootView, id);
      if (ivTimer == null) {
        break missingId;
      }

      // llExtraContainer is the root view itself. It is taken by cast rather than looked up,
      // because findChildViewById searches only the views below the root.
      LinearLayout llExtraContainer = (LinearLayout) rootView;

      id = R.id.menuButton;
      TextView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.timerText;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      id = R.id.timerText2;
      TextView timerText2 = ViewBindings.findChildViewById(rootView, id);
      if (timerText2 == null) {
        break missingId;
      }

      id = R.id.timerView;
      FrameLayout timerView = ViewBindings.findChildViewById(rootView, id);
      if (timerView == null) {
        break missingId;
      }

      id = R.id.tvCredits;
      TickerView tvCredits = ViewBindings.findChildViewById(rootView, id);
      if (tvCredits == null) {
        break missingId;
      }

      id = R.id.tvCreditsLabel;
      TextView tvCreditsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditsLabel == null) {
        break missingId;
      }

      id = R.id.tvExpoints;
      TickerView tvExpoints = ViewBindings.findChildViewById(rootView, id);
      if (tvExpoints == null) {
        break missingId;
      }

      id = R.id.tvExpointsLabel;
      TextView tvExpointsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvExpointsLabel == null) {
        break missingId;
      }

      id = R.id.tvLevel;
      TickerView tvLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvLevel == null) {
        break missingId;
      }

      id = R.id.tvLevelLabel;
      TextView tvLevelLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLevelLabel == null) {
        break missingId;
      }

      // Like flNoTimer, a missing userPoints leaves the field null instead of throwing.
      LinearLayout userPoints = ViewBindings.findChildViewById(rootView, R.id.userPoints);

      // The argument order must match the constructor's parameter list exactly. Many neighbouring
      // parameters share a type, so a swap would still compile but bind the wrong views.
      return new ViewExtraInfoBinding((LinearLayout) rootView, closeButton, extraInfoContainer,
          flExpointsContainer, flLevelContainer, flNoTimer, flPointsContainer, flSection4Separator1,
          flSection4Separator2, flSection4Separator3, flSection4Separator4, flSection4Separator5,
          itgBottomButtons, ivCoinsLogo, ivExpointsLogo, ivTimer, llExtraContainer, menuButton,
          timerText, timerText2, timerView, tvCredits, tvCreditsLabel, tvExpoints, tvExpointsLabel,
          tvLevel, tvLevelLabel, userPoints);
    }
    // id holds the last required ID that was tried, so the message names the first required view
    // missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
