/*
 * Binds the views of the view_base_slip layout to typed fields so callers can reach them without
 * repeated lookups. Callers either inflate the layout through one of the inflate methods, which
 * then call bind, or call bind directly on a root that is already inflated. bind looks up each
 * view by its id under the root and checks that every view marked non-null was found, throwing a
 * NullPointerException that names the first missing one. Views marked nullable are stored as
 * found, possibly null. The nested error container is wrapped in its own binding, and the root
 * LinearLayout doubles as mainContainer.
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

import com.mackhartley.roundedprogressbar.RoundedProgressBar;
import com.valnolio.inthegametv.R;

/**
 * Holds one final reference per bound view; all fields are set once in the private constructor, so
 * an instance is only ever produced by bind after its checks have passed.
 */
public final class ViewBaseSlipBinding implements ViewBinding {
  /**
   * The inflated root returned by getRoot; bind sets it to the same object as mainContainer, so
   * both fields point at one LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * First required view that bind checks, so a layout missing it fails before any other lookup is
   * done.
   */
  @NonNull
  public final LinearLayout activityContainer;

  /**
   * Nullable fields like this one are stored without a null check in bind, so code using them must
   * test for null before touching them.
   */
  @Nullable
  public final ConstraintLayout clActivityContainer;

  @Nullable
  public final ImageView errorIcon;

  @NonNull
  public final FrameLayout flAnswerBackground;

  @NonNull
  public final FrameLayout flAnswerContent;

  @NonNull
  public final FrameLayout flAnswerLayout;

  @NonNull
  public final FrameLayout flAnswerSection;

  @NonNull
  public final FrameLayout flAnswerSectionBackground;

  @Nullable
  public final FrameLayout flArrow;

  @Nullable
  public final FrameLayout flArrowEnd;

  @Nullable
  public final FrameLayout flArrowExtraStart;

  @Nullable
  public final FrameLayout flArrowStart;

  @NonNull
  public final FrameLayout flErrorSection;

  @Nullable
  public final FrameLayout flLogoSection;

  @NonNull
  public final FrameLayout flQuestionSection;

  @Nullable
  public final FrameLayout flSection1Bottom;

  @Nullable
  public final FrameLayout flSection1Left;

  @Nullable
  public final FrameLayout flSection1Margin;

  @Nullable
  public final FrameLayout flSection1Margin2;

  @Nullable
  public final FrameLayout flSection1Right;

  @Nullable
  public final FrameLayout flSection1Top;

  @NonNull
  public final FrameLayout flSection2Bottom;

  @NonNull
  public final FrameLayout flSection2Left;

  @Nullable
  public final FrameLayout flSection2Margin;

  @Nullable
  public final FrameLayout flSection2Margin2;

  @NonNull
  public final FrameLayout flSection2Right;

  @NonNull
  public final FrameLayout flSection2Top;

  @NonNull
  public final FrameLayout flSection3Bottom;

  @NonNull
  public final FrameLayout flSection3Left;

  @NonNull
  public final FrameLayout flSection3Right;

  @NonNull
  public final FrameLayout flSection3Top;

  @NonNull
  public final FrameLayout flSection4Bottom;

  @NonNull
  public final FrameLayout flSection4Left;

  @Nullable
  public final FrameLayout flSection4Margin;

  @Nullable
  public final FrameLayout flSection4Margin2;

  @NonNull
  public final FrameLayout flSection4Right;

  @NonNull
  public final FrameLayout flSection4Top;

  /**
   * Typed as plain View rather than a layout class, so bind stores whatever view carries this id
   * without a cast.
   */
  @NonNull
  public final View flSound;

  @NonNull
  public final FrameLayout flTimerContent;

  @NonNull
  public final FrameLayout flTimerSection;

  @Nullable
  public final FrameLayout flTopSection;

  /**
   * Holds the nested binding built from the included error container, not the raw included view;
   * reach its children through this object.
   */
  @NonNull
  public final ViewErrorContainerBinding includeErrorContainer;

  @Nullable
  public final ImageView ivAnswerSectionBackground;

  @Nullable
  public final ImageView ivArrowEnd;

  @Nullable
  public final ImageView ivArrowStart;

  @NonNull
  public final ImageView ivCoinsPrizeLogo;

  @NonNull
  public final ImageView ivImage;

  @Nullable
  public final ImageView ivLogoSectionBackground;

  @Nullable
  public final ImageView ivMainBackground;

  @Nullable
  public final ImageView ivQuestionSectionBackground;

  @NonNull
  public final ImageView ivSound;

  @Nullable
  public final ImageView ivTimerSectionBackground;

  @NonNull
  public final ImageView ivXPPrizeLogo;

  @NonNull
  public final LinearLayout llCoinsPrize;

  @NonNull
  public final LinearLayout llComplexTitle;

  @Nullable
  public final LinearLayout llLogoContainer;

  @NonNull
  public final LinearLayout llPrize;

  @Nullable
  public final LinearLayout llPrizeSeparator;

  /**
   * Typed as plain View, so bind does not cast it and any view class with this id is accepted.
   */
  @NonNull
  public final View llQuestionLayout;

  @NonNull
  public final LinearLayout llXPPrize;

  @Nullable
  public final ImageView logoItg;

  /**
   * Progress bar class from the roundedprogressbar library; bind casts the found view to it, so a
   * view of another class under this id would throw ClassCastException there.
   */
  @NonNull
  public final RoundedProgressBar lpiProgress;

  @NonNull
  public final FrameLayout mainBackground;

  /**
   * Not looked up by id: bind assigns the root itself here, so this is the same object as
   * rootView.
   */
  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final TextView tvCoinsPrize;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvXPPrize;

  private ViewBaseSlipBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityContainer, @Nullable ConstraintLayout clActivityContainer,
      @Nullable ImageView errorIcon, @NonNull FrameLayout flAnswerBackground,
      @NonNull FrameLayout flAnswerContent, @NonNull FrameLayout flAnswerLayout,
      @NonNull FrameLayout flAnswerSection, @NonNull FrameLayout flAnswerSectionBackground,
      @Nullable FrameLayout flArrow, @Nullable FrameLayout flArrowEnd,
      @Nullable FrameLayout flArrowExtraStart, @Nullable FrameLayout flArrowStart,
      @NonNull FrameLayout flErrorSection, @Nullable FrameLayout flLogoSection,
      @NonNull FrameLayout flQuestionSection, @Nullable FrameLayout flSection1Bottom,
      @Nullable FrameLayout flSection1Left, @Nullable FrameLayout flSection1Margin,
      @Nullable FrameLayout flSection1Margin2, @Nullable FrameLayout flSection1Right,
      @Nullable FrameLayout flSection1Top, @NonNull FrameLayout flSection2Bottom,
      @NonNull FrameLayout flSection2Left, @Nullable FrameLayout flSection2Margin,
      @Nullable FrameLayout flSection2Margin2, @NonNull FrameLayout flSection2Right,
      @NonNull FrameLayout flSection2Top, @NonNull FrameLayout flSection3Bottom,
      @NonNull FrameLayout flSection3Left, @NonNull FrameLayout flSection3Right,
      @NonNull FrameLayout flSection3Top, @NonNull FrameLayout flSection4Bottom,
      @NonNull FrameLayout flSection4Left, @Nullable FrameLayout flSection4Margin,
      @Nullable FrameLayout flSection4Margin2, @NonNull FrameLayout flSection4Right,
      @NonNull FrameLayout flSection4Top, @NonNull View flSound,
      @NonNull FrameLayout flTimerContent, @NonNull FrameLayout flTimerSection,
      @Nullable FrameLayout flTopSection, @NonNull ViewErrorContainerBinding includeErrorContainer,
      @Nullable ImageView ivAnswerSectionBackground, @Nullable ImageView ivArrowEnd,
      @Nullable ImageView ivArrowStart, @NonNull ImageView ivCoinsPrizeLogo,
      @NonNull ImageView ivImage, @Nullable ImageView ivLogoSectionBackground,
      @Nullable ImageView ivMainBackground, @Nullable ImageView ivQuestionSectionBackground,
      @NonNull ImageView ivSound, @Nullable ImageView ivTimerSectionBackground,
      @NonNull ImageView ivXPPrizeLogo, @NonNull LinearLayout llCoinsPrize,
      @NonNull LinearLayout llComplexTitle, @Nullable LinearLayout llLogoContainer,
      @NonNull LinearLayout llPrize, @Nullable LinearLayout llPrizeSeparator,
      @NonNull View llQuestionLayout, @NonNull LinearLayout llXPPrize, @Nullable ImageView logoItg,
      @NonNull RoundedProgressBar lpiProgress, @NonNull FrameLayout mainBackground,
      @NonNull LinearLayout mainContainer, @NonNull TextView tvCoinsPrize,
      @NonNull TextView tvQuestion, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle,
      @NonNull TextView tvXPPrize) {
    // Plain assignments with no checks of their own; the non-null guarantees come entirely from
    // bind's lookups before this constructor runs.
    this.rootView = rootView;
    this.activityContainer = activityContainer;
    this.clActivityContainer = clActivityContainer;
    this.errorIcon = errorIcon;
    this.flAnswerBackground = flAnswerBackground;
    this.flAnswerContent = flAnswerContent;
    this.flAnswerLayout = flAnswerLayout;
    this.flAnswerSection = flAnswerSection;
    this.flAnswerSectionBackground = flAnswerSectionBackground;
    this.flArrow = flArrow;
    this.flArrowEnd = flArrowEnd;
    this.flArrowExtraStart = flArrowExtraStart;
    this.flArrowStart = flArrowStart;
    this.flErrorSection = flErrorSection;
    this.flLogoSection = flLogoSection;
    this.flQuestionSection = flQuestionSection;
    this.flSection1Bottom = flSection1Bottom;
    this.flSection1Left = flSection1Left;
    this.flSection1Margin = flSection1Margin;
    this.flSection1Margin2 = flSection1Margin2;
    this.flSection1Right = flSection1Right;
    this.flSection1Top = flSection1Top;
    this.flSection2Bottom = flSection2Bottom;
    this.flSection2Left = flSection2Left;
    this.flSection2Margin = flSection2Margin;
    this.flSection2Margin2 = flSection2Margin2;
    this.flSection2Right = flSection2Right;
    this.flSection2Top = flSection2Top;
    this.flSection3Bottom = flSection3Bottom;
    this.flSection3Left = flSection3Left;
    this.flSection3Right = flSection3Right;
    this.flSection3Top = flSection3Top;
    this.flSection4Bottom = flSection4Bottom;
    this.flSection4Left = flSection4Left;
    this.flSection4Margin = flSection4Margin;
    this.flSection4Margin2 = flSection4Margin2;
    this.flSection4Right = flSection4Right;
    this.flSection4Top = flSection4Top;
    this.flSound = flSound;
    this.flTimerContent = flTimerContent;
    this.flTimerSection = flTimerSection;
    this.flTopSection = flTopSection;
    this.includeErrorContainer = includeErrorContainer;
    this.ivAnswerSectionBackground = ivAnswerSectionBackground;
    this.ivArrowEnd = ivArrowEnd;
    this.ivArrowStart = ivArrowStart;
    this.ivCoinsPrizeLogo = ivCoinsPrizeLogo;
    this.ivImage = ivImage;
    this.ivLogoSectionBackground = ivLogoSectionBackground;
    this.ivMainBackground = ivMainBackground;
    this.ivQuestionSectionBackground = ivQuestionSectionBackground;
    this.ivSound = ivSound;
    this.ivTimerSectionBackground = ivTimerSectionBackground;
    this.ivXPPrizeLogo = ivXPPrizeLogo;
    this.llCoinsPrize = llCoinsPrize;
    this.llComplexTitle = llComplexTitle;
    this.llLogoContainer = llLogoContainer;
    this.llPrize = llPrize;
    this.llPrizeSeparator = llPrizeSeparator;
    this.llQuestionLayout = llQuestionLayout;
    this.llXPPrize = llXPPrize;
    this.logoItg = logoItg;
    this.lpiProgress = lpiProgress;
    this.mainBackground = mainBackground;
    this.mainContainer = mainContainer;
    this.tvCoinsPrize = tvCoinsPrize;
    this.tvQuestion = tvQuestion;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.tvXPPrize = tvXPPrize;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, since bind casts the root to that class
   * before constructing the binding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root that bind received, so adding it to a hierarchy or reading its
    // children reflects the live views held by the fields.
    return rootView;
  }

  /**
   * Convenience form for a detached view: it passes no parent and no attach flag, so the result
   * has no parent and no layout params from one.
   */
  @NonNull
  public static ViewBaseSlipBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the two-argument path below never calls addView.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates view_base_slip and binds it; when attachToParent is true, parent must be non-null
   * because it is used directly for addView.
   */
  @NonNull
  public static ViewBaseSlipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when the caller asks to attach, so the root View
    // itself is returned; passing the parent still lets the inflater build layout params suited to
    // it.
    View root = inflater.inflate(R.layout.view_base_slip, parent, false);
    // Attaching is done here by hand so that root stays the inflated layout root rather than the
    // parent that LayoutInflater returns when it attaches.
    if (attachToParent) {
      // Adds the root as the last child of parent, using the layout params generated during
      // inflation.
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing required view throws only after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Works on any inflated root of this layout; the root must be a LinearLayout, since it is cast
   * to one for both rootView and mainContainer.
   */
  @NonNull
  public static ViewBaseSlipBinding bind(@NonNull View rootView) {
    // Holds the id of the required view being looked up at each moment, so that after a break it
    // names the view that was not found.
    int id;
    // Labeled block: each failed required lookup breaks out of it and falls through to the
    // exception below, while a full pass reaches the return inside it.
    missingId: {
      // id is assigned only before required lookups; nullable lookups pass the resource id
      // directly and leave id untouched, so they never affect the error message.
      id = R.id.activityContainer;
      // The cast throws ClassCastException rather than returning null if the view with this id is
      // of another class; the same holds for every cast lookup here.
      LinearLayout activityContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (activityContainer == null) {
        break missingId;
      }

      // Views that only exist in some layout variants are looked up without a null check.
      ConstraintLayout clActivityContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView,
          R.id.clActivityContainer);

      // No null check: errorIcon is nullable, and a missing one leaves the field null.
      ImageView errorIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.errorIcon);

      // Required answer views are checked one by one in this order; the first missing one ends the
      // lookup, and the ones after it are never searched.
      id = R.id.flAnswerBackground;
      FrameLayout flAnswerBackground = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flAnswerBackground == null) {
        break missingId;
      }

      id = R.id.flAnswerContent;
      FrameLayout flAnswerContent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flAnswerContent == null) {
        break missingId;
      }

      id = R.id.flAnswerLayout;
      FrameLayout flAnswerLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flAnswerLayout == null) {
        break missingId;
      }

      id = R.id.flAnswerSection;
      FrameLayout flAnswerSection = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flAnswerSection == null) {
        break missingId;
      }

      id = R.id.flAnswerSectionBackground;
      FrameLayout flAnswerSectionBackground = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flAnswerSectionBackground == null) {
        break missingId;
      }

      // The four arrow frames below are all nullable and are stored as found, so any of them may
      // be null in the finished binding.
      FrameLayout flArrow = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.flArrow);

      FrameLayout flArrowEnd = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.flArrowEnd);

      FrameLayout flArrowExtraStart = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flArrowExtraStart);

      FrameLayout flArrowStart = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.flArrowStart);

      // Required, unlike the optional views on either side of it, so its absence aborts binding.
      id = R.id.flErrorSection;
      FrameLayout flErrorSection = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flErrorSection == null) {
        break missingId;
      }

      FrameLayout flLogoSection = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.flLogoSection);

      id = R.id.flQuestionSection;
      FrameLayout flQuestionSection = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flQuestionSection == null) {
        break missingId;
      }

      // All six section 1 frames are nullable and none of them can make bind fail.
      FrameLayout flSection1Bottom = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection1Bottom);

      FrameLayout flSection1Left = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection1Left);

      FrameLayout flSection1Margin = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection1Margin);

      FrameLayout flSection1Margin2 = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection1Margin2);

      FrameLayout flSection1Right = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection1Right);

      FrameLayout flSection1Top = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection1Top);

      // Section 2 mixes kinds: bottom, left, right and top are required, while the two margin
      // frames are nullable.
      id = R.id.flSection2Bottom;
      FrameLayout flSection2Bottom = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection2Bottom == null) {
        break missingId;
      }

      id = R.id.flSection2Left;
      FrameLayout flSection2Left = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection2Left == null) {
        break missingId;
      }

      FrameLayout flSection2Margin = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection2Margin);

      FrameLayout flSection2Margin2 = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection2Margin2);

      id = R.id.flSection2Right;
      FrameLayout flSection2Right = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection2Right == null) {
        break missingId;
      }

      id = R.id.flSection2Top;
      FrameLayout flSection2Top = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection2Top == null) {
        break missingId;
      }

      // All four section 3 frames are required; none of them has a nullable counterpart or margin
      // frames.
      id = R.id.flSection3Bottom;
      FrameLayout flSection3Bottom = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection3Bottom == null) {
        break missingId;
      }

      id = R.id.flSection3Left;
      FrameLayout flSection3Left = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection3Left == null) {
        break missingId;
      }

      id = R.id.flSection3Right;
      FrameLayout flSection3Right = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection3Right == null) {
        break missingId;
      }

      id = R.id.flSection3Top;
      FrameLayout flSection3Top = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection3Top == null) {
        break missingId;
      }

      id = R.id.flSection4Bottom;
      FrameLayout flSection4Bottom = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection4Bottom == null) {
        break missingId;
      }

      id = R.id.flSection4Left;
      FrameLayout flSection4Left = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection4Left == null) {
        break missingId;
      }

      // Section 4 follows the section 2 pattern: only the margin frames may be missing.
      FrameLayout flSection4Margin = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection4Margin);

      FrameLayout flSection4Margin2 = (FrameLayout) ViewBindings.findChildViewById(rootView,
          R.id.flSection4Margin2);

      id = R.id.flSection4Right;
      FrameLayout flSection4Right = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection4Right == null) {
        break missingId;
      }

      id = R.id.flSection4Top;
      FrameLayout flSection4Top = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flSection4Top == null) {
        break missingId;
      }

      // Looked up without a cast, matching the View type of its field.
      id = R.id.flSound;
      View flSound = ViewBindings.findChildViewById(rootView, id);
      if (flSound == null) {
        break missingId;
      }

      id = R.id.flTimerContent;
      FrameLayout flTimerContent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flTimerContent == null) {
        break missingId;
      }

      id = R.id.flTimerSection;
      FrameLayout flTimerSection = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flTimerSection == null) {
        break missingId;
      }

      FrameLayout flTopSection = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.flTopSection);

      // The included container is found like any other required view first, so its absence is
      // reported with this id.
      id = R.id.includeErrorContainer;
      View includeErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (includeErrorContainer == null) {
        break missingId;
      }
      // Only after the included view is found is it handed to its own binding class, which is
      // stored in place of the raw view.
      ViewErrorContainerBinding binding_includeErrorContainer = ViewErrorContainerBinding.bind(includeErrorContainer);

      // The section background images below are nullable and are stored as found.
      ImageView ivAnswerSectionBackground = (ImageView) ViewBindings.findChildViewById(rootView,
          R.id.ivAnswerSectionBackground);

      ImageView ivArrowEnd = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivArrowEnd);

      ImageView ivArrowStart = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivArrowStart);

      // Prize logos, image, sound and prize containers are required and go through the same
      // check-and-break pattern.
      id = R.id.ivCoinsPrizeLogo;
      ImageView ivCoinsPrizeLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCoinsPrizeLogo == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      ImageView ivLogoSectionBackground = (ImageView) ViewBindings.findChildViewById(rootView,
          R.id.ivLogoSectionBackground);

      ImageView ivMainBackground = (ImageView) ViewBindings.findChildViewById(rootView,
          R.id.ivMainBackground);

      ImageView ivQuestionSectionBackground = (ImageView) ViewBindings.findChildViewById(rootView,
          R.id.ivQuestionSectionBackground);

      id = R.id.ivSound;
      ImageView ivSound = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSound == null) {
        break missingId;
      }

      ImageView ivTimerSectionBackground = (ImageView) ViewBindings.findChildViewById(rootView,
          R.id.ivTimerSectionBackground);

      id = R.id.ivXPPrizeLogo;
      ImageView ivXPPrizeLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivXPPrizeLogo == null) {
        break missingId;
      }

      id = R.id.llCoinsPrize;
      LinearLayout llCoinsPrize = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llCoinsPrize == null) {
        break missingId;
      }

      id = R.id.llComplexTitle;
      LinearLayout llComplexTitle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llComplexTitle == null) {
        break missingId;
      }

      // Nullable, so a layout without a logo container still binds.
      LinearLayout llLogoContainer = (LinearLayout) ViewBindings.findChildViewById(rootView,
          R.id.llLogoContainer);

      id = R.id.llPrize;
      LinearLayout llPrize = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPrize == null) {
        break missingId;
      }

      LinearLayout llPrizeSeparator = (LinearLayout) ViewBindings.findChildViewById(rootView,
          R.id.llPrizeSeparator);

      id = R.id.llQuestionLayout;
      // Looked up without a cast, matching the View type of its field.
      View llQuestionLayout = ViewBindings.findChildViewById(rootView, id);
      if (llQuestionLayout == null) {
        break missingId;
      }

      id = R.id.llXPPrize;
      LinearLayout llXPPrize = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llXPPrize == null) {
        break missingId;
      }

      // Nullable and stored as found.
      ImageView logoItg = (ImageView) ViewBindings.findChildViewById(rootView, R.id.logoItg);

      // The found view is cast to the library progress bar class before the null check.
      id = R.id.lpiProgress;
      RoundedProgressBar lpiProgress = (RoundedProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (lpiProgress == null) {
        break missingId;
      }

      id = R.id.mainBackground;
      FrameLayout mainBackground = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainBackground == null) {
        break missingId;
      }

      // Reuses the root instead of a lookup, so this value can never be null once the root cast
      // succeeds.
      LinearLayout mainContainer = (LinearLayout) rootView;

      id = R.id.tvCoinsPrize;
      TextView tvCoinsPrize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCoinsPrize == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      TextView tvQuestion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Last required lookup; reaching past its check means every required view was found.
      id = R.id.tvXPPrize;
      TextView tvXPPrize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvXPPrize == null) {
        break missingId;
      }

      // Reached only when no break fired, so every argument for a @NonNull parameter here is
      // non-null; nullable ones are passed as they were found.
      return new ViewBaseSlipBinding((LinearLayout) rootView, activityContainer, clActivityContainer,
          errorIcon, flAnswerBackground, flAnswerContent, flAnswerLayout, flAnswerSection,
          flAnswerSectionBackground, flArrow, flArrowEnd, flArrowExtraStart, flArrowStart,
          flErrorSection, flLogoSection, flQuestionSection, flSection1Bottom, flSection1Left,
          flSection1Margin, flSection1Margin2, flSection1Right, flSection1Top, flSection2Bottom,
          flSection2Left, flSection2Margin, flSection2Margin2, flSection2Right, flSection2Top,
          flSection3Bottom, flSection3Left, flSection3Right, flSection3Top, flSection4Bottom,
          flSection4Left, flSection4Margin, flSection4Margin2, flSection4Right, flSection4Top,
          flSound, flTimerContent, flTimerSection, flTopSection, binding_includeErrorContainer,
          ivAnswerSectionBackground, ivArrowEnd, ivArrowStart, ivCoinsPrizeLogo, ivImage,
          ivLogoSectionBackground, ivMainBackground, ivQuestionSectionBackground, ivSound,
          ivTimerSectionBackground, ivXPPrizeLogo, llCoinsPrize, llComplexTitle, llLogoContainer,
          llPrize, llPrizeSeparator, llQuestionLayout, llXPPrize, logoItg, lpiProgress,
          mainBackground, mainContainer, tvCoinsPrize, tvQuestion, tvSubtitle, tvTitle, tvXPPrize);
    }
    // Reached only through a break, when id holds the missing view's id; getResourceName turns it
    // into a package:type/entry string, for example the entry flAnswerContent if that frame was
    // the first required view not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails loudly at bind time instead of returning a binding with a null required field, so the
    // error names the layout problem rather than a later use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
