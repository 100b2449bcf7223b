/*
 * Binds the views of the trivia layout, R.layout.view_trivia, to typed fields so callers can reach
 * each one without their own id lookups. Callers either inflate the layout through one of the
 * inflate methods or pass an existing root view to bind. Both routes end in bind, which looks up
 * each child by id, checks that the required ones exist, and hands them all to the private
 * constructor. The resulting binding keeps only final references, so its fields never change after
 * bind returns.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;

/**
 * Instances come only from bind, because the constructor is private; a binding therefore exists
 * only if every required lookup succeeded.
 */
public final class ViewTriviaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clAnswerLayout;

  @NonNull
  public final ConstraintLayout clLogoContainerCorrect;

  @NonNull
  public final ConstraintLayout clLogoContainerWrong;

  @Nullable
  public final FrameLayout flAnswers;

  @Nullable
  public final FrameLayout flAnswersContainer;

  @NonNull
  public final FrameLayout flCorrectAnswerTrivia;

  @NonNull
  public final FrameLayout flWrongAnswerTrivia;

  @Nullable
  public final HorizontalScrollView hsAnswersScroller;

  @NonNull
  public final ImageView ivCheckmarkCorrect;

  @NonNull
  public final ImageView ivCheckmarkCorrectLogo;

  @NonNull
  public final ImageView ivCheckmarkWrong;

  @NonNull
  public final ImageView ivCheckmarkWrongLogo;

  @NonNull
  public final ImageView ivIconCorrect;

  @NonNull
  public final ImageView ivIconWrong;

  @Nullable
  public final LinearLayout llAllAnswers;

  @NonNull
  public final LinearLayout llAnswers;

  @NonNull
  public final LinearLayout llCorrectAnswer;

  @NonNull
  public final LinearLayout llCorrectResult;

  @NonNull
  public final LinearLayout llWrongAnswer;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final LinearLayout pointsBadge;

  @NonNull
  public final ImageView pointsBadgeIcon;

  @NonNull
  public final TextView pointsBadgeLabel;

  @NonNull
  public final LinearLayout scrollContainer;

  @NonNull
  public final HorizontalScrollView scroller;

  @NonNull
  public final TextView tvCorrectMsg;

  @NonNull
  public final TextView tvTitleCorrect;

  @NonNull
  public final TextView tvTitleWrong;

  /**
   * Only stores references; all null checks for required views happen in bind before this is
   * reached.
   */
  private ViewTriviaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clAnswerLayout, @NonNull ConstraintLayout clLogoContainerCorrect,
      @NonNull ConstraintLayout clLogoContainerWrong, @Nullable FrameLayout flAnswers,
      @Nullable FrameLayout flAnswersContainer, @NonNull FrameLayout flCorrectAnswerTrivia,
      @NonNull FrameLayout flWrongAnswerTrivia, @Nullable HorizontalScrollView hsAnswersScroller,
      @NonNull ImageView ivCheckmarkCorrect, @NonNull ImageView ivCheckmarkCorrectLogo,
      @NonNull ImageView ivCheckmarkWrong, @NonNull ImageView ivCheckmarkWrongLogo,
      @NonNull ImageView ivIconCorrect, @NonNull ImageView ivIconWrong,
      @Nullable LinearLayout llAllAnswers, @NonNull LinearLayout llAnswers,
      @NonNull LinearLayout llCorrectAnswer, @NonNull LinearLayout llCorrectResult,
      @NonNull LinearLayout llWrongAnswer, @NonNull ProgressBar loadingIndicator,
      @NonNull LinearLayout pointsBadge, @NonNull ImageView pointsBadgeIcon,
      @NonNull TextView pointsBadgeLabel, @NonNull LinearLayout scrollContainer,
      @NonNull HorizontalScrollView scroller, @NonNull TextView tvCorrectMsg,
      @NonNull TextView tvTitleCorrect, @NonNull TextView tvTitleWrong) {
    this.rootView = rootView;
    this.clAnswerLayout = clAnswerLayout;
    this.clLogoContainerCorrect = clLogoContainerCorrect;
    this.clLogoContainerWrong = clLogoContainerWrong;
    this.flAnswers = flAnswers;
    this.flAnswersContainer = flAnswersContainer;
    this.flCorrectAnswerTrivia = flCorrectAnswerTrivia;
    this.flWrongAnswerTrivia = flWrongAnswerTrivia;
    this.hsAnswersScroller = hsAnswersScroller;
    this.ivCheckmarkCorrect = ivCheckmarkCorrect;
    this.ivCheckmarkCorrectLogo = ivCheckmarkCorrectLogo;
    this.ivCheckmarkWrong = ivCheckmarkWrong;
    this.ivCheckmarkWrongLogo = ivCheckmarkWrongLogo;
    this.ivIconCorrect = ivIconCorrect;
    this.ivIconWrong = ivIconWrong;
    this.llAllAnswers = llAllAnswers;
    this.llAnswers = llAnswers;
    this.llCorrectAnswer = llCorrectAnswer;
    this.llCorrectResult = llCorrectResult;
    this.llWrongAnswer = llWrongAnswer;
    this.loadingIndicator = loadingIndicator;
    this.pointsBadge = pointsBadge;
    this.pointsBadgeIcon = pointsBadgeIcon;
    this.pointsBadgeLabel = pointsBadgeLabel;
    this.scrollContainer = scrollContainer;
    this.scroller = scroller;
    this.tvCorrectMsg = tvCorrectMsg;
    this.tvTitleCorrect = tvTitleCorrect;
    this.tvTitleWrong = tvTitleWrong;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Satisfies ViewBinding, letting generic code get the top view, for example to pass to
    // setContentView or to return from a fragment's view creation.
    return rootView;
  }

  @NonNull
  public static ViewTriviaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no parent layout params until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTriviaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that root is the layout's own top view rather
    // than the parent; attaching, if asked, is done on the next lines.
    View root = inflater.inflate(R.layout.view_trivia, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    // Both inflate variants end here, so the same required-view checks apply whether the view was
    // inflated or supplied.
    return bind(root);
  }

  @NonNull
  public static ViewTriviaBinding bind(@NonNull View rootView) {
    // Optional views (flAnswers, flAnswersContainer, hsAnswersScroller, llAllAnswers) may be null;
    // all others are required.
    int id;
    // A labeled block: any required lookup that returns null breaks out of it, skipping the return
    // and falling through to the exception below.
    missingId: {
      // Throws ClassCastException if the supplied root is not a ConstraintLayout, before any child
      // lookup runs.
      ConstraintLayout clAnswerLayout = (ConstraintLayout) rootView;

      // Each required lookup first stores its id in id, so after a break id names the view that
      // was missing; lookups run in field order, and only the first missing one is reported.
      id = R.id.clLogoContainerCorrect;
      ConstraintLayout clLogoContainerCorrect = ViewBindings.findChildViewById(rootView, id);
      if (clLogoContainerCorrect == null) {
        break missingId;
      }

      id = R.id.clLogoContainerWrong;
      ConstraintLayout clLogoContainerWrong = ViewBindings.findChildViewById(rootView, id);
      if (clLogoContainerWrong == null) {
        break missingId;
      }

      // Optional lookups leave id unchanged, because a null result here never leads to the error
      // path.
      FrameLayout flAnswers = ViewBindings.findChildViewById(rootView, R.id.flAnswers);

      FrameLayout flAnswersContainer = ViewBindings.findChildViewById(rootView, R.id.flAnswersContainer);

      id = R.id.flCorrectAnswerTrivia;
      FrameLayout flCorrectAnswerTrivia = ViewBindings.findChildViewById(rootView, id);
      if (flCorrectAnswerTrivia == null) {
        break missingId;
      }

      id = R.id.flWrongAnswerTrivia;
      FrameLayout flWrongAnswerTrivia = ViewBindings.findChildViewById(rootView, id);
      if (flWrongAnswerTrivia == null) {
        break missingId;
      }

      HorizontalScrollView hsAnswersScroller = ViewBindings.findChildViewById(rootView, R.id.hsAnswersScroller);

      id = R.id.ivCheckmarkCorrect;
      ImageView ivCheckmarkCorrect = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckmarkCorrect == null) {
        break missingId;
      }

      id = R.id.ivCheckmarkCorrectLogo;
      ImageView ivCheckmarkCorrectLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckmarkCorrectLogo == null) {
        break missingId;
      }

      id = R.id.ivCheckmarkWrong;
      ImageView ivCheckmarkWrong = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckmarkWrong == null) {
        break missingId;
      }

      id = R.id.ivCheckmarkWrongLogo;
      ImageView ivCheckmarkWrongLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckmarkWrongLogo == null) {
        break missingId;
      }

      id = R.id.ivIconCorrect;
      ImageView ivIconCorrect = ViewBindings.findChildViewById(rootView, id);
      if (ivIconCorrect == null) {
        break missingId;
      }

      id = R.id.ivIconWrong;
      ImageView ivIconWrong = ViewBindings.findChildViewById(rootView, id);
      if (ivIconWrong == null) {
        break missingId;
      }

      LinearLayout llAllAnswers = ViewBindings.findChildViewById(rootView, R.id.llAllAnswers);

      id = R.id.llAnswers;
      LinearLayout llAnswers = ViewBindings.findChildViewById(rootView, id);
      if (llAnswers == null) {
        break missingId;
      }

      id = R.id.llCorrectAnswer;
      LinearLayout llCorrectAnswer = ViewBindings.findChildViewById(rootView, id);
      if (llCorrectAnswer == null) {
        break missingId;
      }

      id = R.id.llCorrectResult;
      LinearLayout llCorrectResult = ViewBindings.findChildViewById(rootView, id);
      if (llCorrectResult == null) {
        break missingId;
      }

      id = R.id.llWrongAnswer;
      LinearLayout llWrongAnswer = ViewBindings.findChildViewById(rootView, id);
      if (llWrongAnswer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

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

      id = R.id.scrollContainer;
      LinearLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.scroller;
      HorizontalScrollView scroller = ViewBindings.findChildViewById(rootView, id);
      if (scroller == null) {
        break missingId;
      }

      id = R.id.tvCorrectMsg;
      TextView tvCorrectMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvCorrectMsg == null) {
        break missingId;
      }

      id = R.id.tvTitleCorrect;
      TextView tvTitleCorrect = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCorrect == null) {
        break missingId;
      }

      id = R.id.tvTitleWrong;
      TextView tvTitleWrong = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleWrong == null) {
        break missingId;
      }

      // Reached only when every checked lookup returned non-null; the root is cast again here to
      // fill the private rootView field.
      return new ViewTriviaBinding((ConstraintLayout) rootView, clAnswerLayout,
          clLogoContainerCorrect, clLogoContainerWrong, flAnswers, flAnswersContainer,
          flCorrectAnswerTrivia, flWrongAnswerTrivia, hsAnswersScroller, ivCheckmarkCorrect,
          ivCheckmarkCorrectLogo, ivCheckmarkWrong, ivCheckmarkWrongLogo, ivIconCorrect, ivIconWrong,
          llAllAnswers, llAnswers, llCorrectAnswer, llCorrectResult, llWrongAnswer, loadingIndicator,
          pointsBadge, pointsBadgeIcon, pointsBadgeLabel, scrollContainer, scroller, tvCorrectMsg,
          tvTitleCorrect, tvTitleWrong);
    }
    // Turns the numeric id into its full resource name, in the form package:id/entry; for example
    // a missing ivIconWrong yields an entry of ivIconWrong, because id was set just before that
    // failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a mismatch between this binding and the layout it was given, such as passing a view
    // inflated from a different layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
