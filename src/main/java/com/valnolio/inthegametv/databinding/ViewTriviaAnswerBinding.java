/*
 * Holds typed references to the views of the trivia answer layout. Both inflate methods inflate it
 * and pass its root to bind. bind finds the optional views, which may be null when the layout
 * lacks them, and requires the icon, the points badge with its icon and label, and the title. It
 * throws naming the first required view it cannot find. The root is kept as a plain View and is
 * also exposed as answerContainer.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;
import com.valnolio.inthegametv.utils.SelectableFrameLayout;

public final class ViewTriviaAnswerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * This points at the root itself, not at a child: bind assigns rootView to it.
   */
  @NonNull
  public final View answerContainer;

  @Nullable
  public final LinearLayout baseContent;

  @Nullable
  public final ConstraintLayout clLogoContainer;

  @Nullable
  public final FrameLayout flAnswerTrivia;

  @Nullable
  public final SelectableFrameLayout flSound;

  @Nullable
  public final ImageView ivCheckmark;

  @Nullable
  public final ImageView ivFocusSelector;

  @NonNull
  public final ImageView ivIcon;

  @Nullable
  public final ImageView ivSound;

  @Nullable
  public final LinearLayout llButtonLayout;

  @NonNull
  public final LinearLayout pointsBadge;

  @NonNull
  public final ImageView pointsBadgeIcon;

  @NonNull
  public final TextView pointsBadgeLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this constructor, after the required checks, and the arguments are stored as
   * given.
   */
  private ViewTriviaAnswerBinding(@NonNull View rootView, @NonNull View answerContainer,
      @Nullable LinearLayout baseContent, @Nullable ConstraintLayout clLogoContainer,
      @Nullable FrameLayout flAnswerTrivia, @Nullable SelectableFrameLayout flSound,
      @Nullable ImageView ivCheckmark, @Nullable ImageView ivFocusSelector, @NonNull ImageView ivIcon,
      @Nullable ImageView ivSound, @Nullable LinearLayout llButtonLayout,
      @NonNull LinearLayout pointsBadge, @NonNull ImageView pointsBadgeIcon,
      @NonNull TextView pointsBadgeLabel, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.answerContainer = answerContainer;
    this.baseContent = baseContent;
    this.clLogoContainer = clLogoContainer;
    this.flAnswerTrivia = flAnswerTrivia;
    this.flSound = flSound;
    this.ivCheckmark = ivCheckmark;
    this.ivFocusSelector = ivFocusSelector;
    this.ivIcon = ivIcon;
    this.ivSound = ivSound;
    this.llButtonLayout = llButtonLayout;
    this.pointsBadge = pointsBadge;
    this.pointsBadgeIcon = pointsBadgeIcon;
    this.pointsBadgeLabel = pointsBadgeLabel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTriviaAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTriviaAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. The root is attached below when asked, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_trivia_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTriviaAnswerBinding bind(@NonNull View rootView) {
    // Optional views may stay null; a missing required view jumps to the error below.
    int id;
    // Optional lookups pass their id directly and leave id unchanged, so at a break id still holds
    // the required id that failed. For example, with ivIcon present and pointsBadge absent, id is
    // R.id.pointsBadge.
    missingId: {
      View answerContainer = rootView;

      LinearLayout baseContent = ViewBindings.findChildViewById(rootView, R.id.baseContent);

      ConstraintLayout clLogoContainer = ViewBindings.findChildViewById(rootView, R.id.clLogoContainer);

      FrameLayout flAnswerTrivia = ViewBindings.findChildViewById(rootView, R.id.flAnswerTrivia);

      SelectableFrameLayout flSound = ViewBindings.findChildViewById(rootView, R.id.flSound);

      ImageView ivCheckmark = ViewBindings.findChildViewById(rootView, R.id.ivCheckmark);

      ImageView ivFocusSelector = ViewBindings.findChildViewById(rootView, R.id.ivFocusSelector);

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      ImageView ivSound = ViewBindings.findChildViewById(rootView, R.id.ivSound);

      // This lookup uses the resource id ll_button_layout, whose name differs from the field
      // llButtonLayout, so renaming one does not rename the other.
      LinearLayout llButtonLayout = ViewBindings.findChildViewById(rootView, R.id.ll_button_layout);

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

      // This is the last required lookup. When it succeeds, every required view has been found and
      // the constructor runs.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ViewTriviaAnswerBinding(rootView, answerContainer, baseContent, clLogoContainer,
          flAnswerTrivia, flSound, ivCheckmark, ivFocusSelector, ivIcon, ivSound, llButtonLayout,
          pointsBadge, pointsBadgeIcon, pointsBadgeLabel, tvTitle);
    }
    // Reached only through a break, this turns the stored id into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
