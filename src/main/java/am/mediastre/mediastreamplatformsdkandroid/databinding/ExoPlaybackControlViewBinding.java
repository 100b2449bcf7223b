/*
 * Wraps the exo_playback_control_view layout of player controls. inflate builds the tree, and bind
 * looks up every control by id, including play/pause and subtitle ids from the Media3 UI library's
 * resources and a DvrTimeBar progress view. Lookups are of two kinds: a missing required view
 * aborts bind with an exception naming its id, while @Nullable views are stored as null when
 * absent, so callers must null-check those fields. The embedded live indicator is bound through
 * CustomLiveIndicatorBinding, and the root view is kept both as getRoot() and as the parent field.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;
import am.mediastre.mediastreamplatformsdkandroid.utils.DvrTimeBar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ExoPlaybackControlViewBinding implements ViewBinding {
  /**
   * Typed as plain View, so bind accepts a root of any class with no cast, unlike the FrameLayout
   * and LinearLayout roots of the other bindings.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View bottom;

  /**
   * bind stores null here when no bright_lay view exists, so check it before use.
   */
  @Nullable
  public final ConstraintLayout brightLay;

  @NonNull
  public final ImageButton btnBackTen;

  @Nullable
  public final ImageButton btnBackToLive;

  @NonNull
  public final ImageButton btnFullscreenOff;

  @NonNull
  public final ImageButton btnFullscreenOn;

  @NonNull
  public final ImageButton btnFwdTen;

  @NonNull
  public final ImageButton btnSettings;

  @Nullable
  public final ImageView centerStatusIndicator;

  @Nullable
  public final ConstraintLayout controlsLayout;

  @NonNull
  public final View dvrTimelineContainer;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  @Nullable
  public final TextView exoPosition1;

  /**
   * Looked up under exo_progress but typed as DvrTimeBar, so a view of another class under that id
   * fails in bind with ClassCastException.
   */
  @NonNull
  public final DvrTimeBar exoProgress;

  @NonNull
  public final ImageButton exoSubtitle;

  @NonNull
  public final ImageView fakeScrubber;

  @NonNull
  public final View icDismiss;

  @NonNull
  public final View icLive;

  @Nullable
  public final ImageButton icLiveBanner;

  @Nullable
  public final ImageView imageBright;

  /**
   * Holds a nested binding rather than a view; its getRoot() returns the LinearLayout found under
   * the live_indicator id.
   */
  @NonNull
  public final CustomLiveIndicatorBinding liveIndicator;

  @NonNull
  public final ImageView logoControlBar;

  @NonNull
  public final ConstraintLayout middle;

  @NonNull
  public final ImageButton nextBtn;

  /**
   * bind passes rootView here, so this is the same object getRoot() returns.
   */
  @NonNull
  public final View parent;

  @NonNull
  public final ImageButton prevBtn;

  /**
   * A child whose id is root; it may be null and is not the view that getRoot() returns.
   */
  @Nullable
  public final LinearLayout root;

  @NonNull
  public final View seekBarLayout;

  @Nullable
  public final SeekBar seekBarVolume;

  @Nullable
  public final SeekBar seekbarBrightness;

  @NonNull
  public final LinearLayout top;

  @Nullable
  public final TextView txtBackTen;

  @Nullable
  public final TextView txtBackToLive;

  @Nullable
  public final TextView txtFullscreenOff;

  @Nullable
  public final TextView txtFullscreenOn;

  @Nullable
  public final TextView txtFwdTen;

  @Nullable
  public final TextView txtNext;

  @Nullable
  public final TextView txtPlayPause;

  @Nullable
  public final TextView txtPrev;

  @Nullable
  public final TextView txtSettings;

  @Nullable
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  @Nullable
  public final LinearLayout volumeControlContainer;

  /**
   * bind is the only caller and passes arguments in field order, so adding a view means changing
   * the field, this signature and that call together.
   */
  private ExoPlaybackControlViewBinding(@NonNull View rootView, @NonNull View bottom,
      @Nullable ConstraintLayout brightLay, @NonNull ImageButton btnBackTen,
      @Nullable ImageButton btnBackToLive, @NonNull ImageButton btnFullscreenOff,
      @NonNull ImageButton btnFullscreenOn, @NonNull ImageButton btnFwdTen,
      @NonNull ImageButton btnSettings, @Nullable ImageView centerStatusIndicator,
      @Nullable ConstraintLayout controlsLayout, @NonNull View dvrTimelineContainer,
      @NonNull TextView exoDuration, @NonNull ImageButton exoPlayPause,
      @NonNull TextView exoPosition, @Nullable TextView exoPosition1,
      @NonNull DvrTimeBar exoProgress, @NonNull ImageButton exoSubtitle,
      @NonNull ImageView fakeScrubber, @NonNull View icDismiss, @NonNull View icLive,
      @Nullable ImageButton icLiveBanner, @Nullable ImageView imageBright,
      @NonNull CustomLiveIndicatorBinding liveIndicator, @NonNull ImageView logoControlBar,
      @NonNull ConstraintLayout middle, @NonNull ImageButton nextBtn, @NonNull View parent,
      @NonNull ImageButton prevBtn, @Nullable LinearLayout root, @NonNull View seekBarLayout,
      @Nullable SeekBar seekBarVolume, @Nullable SeekBar seekbarBrightness,
      @NonNull LinearLayout top, @Nullable TextView txtBackTen, @Nullable TextView txtBackToLive,
      @Nullable TextView txtFullscreenOff, @Nullable TextView txtFullscreenOn,
      @Nullable TextView txtFwdTen, @Nullable TextView txtNext, @Nullable TextView txtPlayPause,
      @Nullable TextView txtPrev, @Nullable TextView txtSettings, @Nullable TextView txtSubtitle,
      @NonNull TextView txtTitle, @Nullable LinearLayout volumeControlContainer) {
    this.rootView = rootView;
    this.bottom = bottom;
    this.brightLay = brightLay;
    this.btnBackTen = btnBackTen;
    this.btnBackToLive = btnBackToLive;
    this.btnFullscreenOff = btnFullscreenOff;
    this.btnFullscreenOn = btnFullscreenOn;
    this.btnFwdTen = btnFwdTen;
    this.btnSettings = btnSettings;
    this.centerStatusIndicator = centerStatusIndicator;
    this.controlsLayout = controlsLayout;
    this.dvrTimelineContainer = dvrTimelineContainer;
    this.exoDuration = exoDuration;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoPosition1 = exoPosition1;
    this.exoProgress = exoProgress;
    this.exoSubtitle = exoSubtitle;
    this.fakeScrubber = fakeScrubber;
    this.icDismiss = icDismiss;
    this.icLive = icLive;
    this.icLiveBanner = icLiveBanner;
    this.imageBright = imageBright;
    this.liveIndicator = liveIndicator;
    this.logoControlBar = logoControlBar;
    this.middle = middle;
    this.nextBtn = nextBtn;
    this.parent = parent;
    this.prevBtn = prevBtn;
    this.root = root;
    this.seekBarLayout = seekBarLayout;
    this.seekBarVolume = seekBarVolume;
    this.seekbarBrightness = seekbarBrightness;
    this.top = top;
    this.txtBackTen = txtBackTen;
    this.txtBackToLive = txtBackToLive;
    this.txtFullscreenOff = txtFullscreenOff;
    this.txtFullscreenOn = txtFullscreenOn;
    this.txtFwdTen = txtFwdTen;
    this.txtNext = txtNext;
    this.txtPlayPause = txtPlayPause;
    this.txtPrev = txtPrev;
    this.txtSettings = txtSettings;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
    this.volumeControlContainer = volumeControlContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ExoPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so there are no container layout params and nothing is attached;
    // the caller adds getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExoPlaybackControlViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build matching layout params; attaching happens
    // below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.exo_playback_control_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExoPlaybackControlViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first. When a required view is null, the break leaves its id in place
    // for the error after the block, and only the first missing view in this order is reported.
    missingId: {
      id = R.id.bottom;
      View bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = R.id.bright_lay;
      // No null check, because brightLay is optional; the next lookup overwrites this id, so it
      // can never reach the error message.
      ConstraintLayout brightLay = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_back_ten;
      ImageButton btnBackTen = ViewBindings.findChildViewById(rootView, id);
      if (btnBackTen == null) {
        break missingId;
      }

      id = R.id.btn_back_to_live;
      ImageButton btnBackToLive = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_fullscreen_off;
      ImageButton btnFullscreenOff = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreenOff == null) {
        break missingId;
      }

      id = R.id.btn_fullscreen_on;
      ImageButton btnFullscreenOn = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreenOn == null) {
        break missingId;
      }

      id = R.id.btn_fwd_ten;
      ImageButton btnFwdTen = ViewBindings.findChildViewById(rootView, id);
      if (btnFwdTen == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      // centerStatusIndicator and controlsLayout are optional lookups, so a tree without them
      // still binds, with those fields null.
      id = R.id.center_status_indicator;
      ImageView centerStatusIndicator = ViewBindings.findChildViewById(rootView, id);

      id = R.id.controls_layout;
      ConstraintLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.dvr_timeline_container;
      View dvrTimelineContainer = ViewBindings.findChildViewById(rootView, id);
      if (dvrTimelineContainer == null) {
        break missingId;
      }

      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      // The id comes from the Media3 UI library's R class, not this module's, so the layout must
      // tag the play/pause button with that library's id.
      id = androidx.media3.ui.R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_position1;
      // An optional second position label, separate from the required exo_position above.
      TextView exoPosition1 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.exo_progress;
      DvrTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      // Also a Media3 UI id, like exo_play_pause, and required.
      id = androidx.media3.ui.R.id.exo_subtitle;
      ImageButton exoSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (exoSubtitle == null) {
        break missingId;
      }

      id = R.id.fakeScrubber;
      ImageView fakeScrubber = ViewBindings.findChildViewById(rootView, id);
      if (fakeScrubber == null) {
        break missingId;
      }

      id = R.id.ic_dismiss;
      View icDismiss = ViewBindings.findChildViewById(rootView, id);
      if (icDismiss == null) {
        break missingId;
      }

      id = R.id.ic_live;
      View icLive = ViewBindings.findChildViewById(rootView, id);
      if (icLive == null) {
        break missingId;
      }

      id = R.id.ic_live_banner;
      ImageButton icLiveBanner = ViewBindings.findChildViewById(rootView, id);

      id = R.id.image_bright;
      ImageView imageBright = ViewBindings.findChildViewById(rootView, id);

      id = R.id.live_indicator;
      // Only the include's own view is checked here; its children are checked in the nested bind
      // below.
      View liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }
      // The nested bind throws its own exception when live_indicator_circle or live_indicator_text
      // is missing, and a ClassCastException when this view is not a LinearLayout, so bind can
      // fail here even though the check above passed.
      CustomLiveIndicatorBinding liveIndicatorBinding = CustomLiveIndicatorBinding.bind(liveIndicator);

      id = R.id.logo_control_bar;
      ImageView logoControlBar = ViewBindings.findChildViewById(rootView, id);
      if (logoControlBar == null) {
        break missingId;
      }

      id = R.id.middle;
      ConstraintLayout middle = ViewBindings.findChildViewById(rootView, id);
      if (middle == null) {
        break missingId;
      }

      id = R.id.next_btn;
      ImageButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.prev_btn;
      ImageButton prevBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevBtn == null) {
        break missingId;
      }

      id = R.id.root;
      // An optional child with the id root, unrelated to rootView.
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);

      id = R.id.seek_bar_layout;
      View seekBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLayout == null) {
        break missingId;
      }

      // The volume and brightness seek bars, like volumeControlContainer below, are optional, so
      // bind never fails because they are absent.
      id = R.id.seekBarVolume;
      SeekBar seekBarVolume = ViewBindings.findChildViewById(rootView, id);

      id = R.id.seekbarBrightness;
      SeekBar seekbarBrightness = ViewBindings.findChildViewById(rootView, id);

      id = R.id.top;
      LinearLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // Every txt_* label except txt_title is looked up without a check, so any of them may be
      // null in the binding.
      id = R.id.txt_back_ten;
      TextView txtBackTen = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_back_to_live;
      TextView txtBackToLive = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_fullscreen_off;
      TextView txtFullscreenOff = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_fullscreen_on;
      TextView txtFullscreenOn = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_fwd_ten;
      TextView txtFwdTen = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_next;
      TextView txtNext = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_play_pause;
      TextView txtPlayPause = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_prev;
      TextView txtPrev = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_settings;
      TextView txtSettings = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_subtitle;
      TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.txt_title;
      // txt_title is the only txt_* label that bind requires.
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.volume_control_container;
      LinearLayout volumeControlContainer = ViewBindings.findChildViewById(rootView, id);

      // The root view itself serves as the parent view.
      return new ExoPlaybackControlViewBinding(rootView, bottom, brightLay, btnBackTen,
          btnBackToLive, btnFullscreenOff, btnFullscreenOn, btnFwdTen, btnSettings,
          centerStatusIndicator, controlsLayout, dvrTimelineContainer, exoDuration, exoPlayPause,
          exoPosition, exoPosition1, exoProgress, exoSubtitle, fakeScrubber, icDismiss, icLive,
          icLiveBanner, imageBright, liveIndicatorBinding, logoControlBar, middle, nextBtn, rootView,
          prevBtn, root, seekBarLayout, seekBarVolume, seekbarBrightness, top, txtBackTen,
          txtBackToLive, txtFullscreenOff, txtFullscreenOn, txtFwdTen, txtNext, txtPlayPause,
          txtPrev, txtSettings, txtSubtitle, txtTitle, volumeControlContainer);
    }
    // Reached only through a break. For example, with no logo_control_bar child, id still holds
    // R.id.logo_control_bar, and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
