/*
 * Binds the reelsv2_media_item layout, a FrameLayout root holding a PlayerView, a loading
 * ProgressBar, back, mute and visibility controls typed as FrameLayouts, their ImageView icons,
 * and a play/pause indicator image. Either inflate overload hands the new root to bind. bind looks
 * up all eight children by id and throws if one is missing, so a returned binding has every field
 * set. The root is also exposed as reelsItemRoot.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class Reelsv2MediaItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * Found by the player_view id inside the item, unlike the bindings whose PlayerView is the root
   * itself.
   */
  @NonNull
  public final PlayerView playerView;

  /**
   * The back, mute and visibility controls are typed as FrameLayout, so only View and ViewGroup
   * methods are available on them. Their images are held in the separate ImageView fields.
   */
  @NonNull
  public final FrameLayout reelsBackButton;

  @NonNull
  public final FrameLayout reelsItemRoot;

  @NonNull
  public final FrameLayout reelsMuteButton;

  @NonNull
  public final ImageView reelsMuteIcon;

  @NonNull
  public final ImageView reelsPlayPauseIndicator;

  @NonNull
  public final FrameLayout reelsVisibilityButton;

  @NonNull
  public final ImageView reelsVisibilityIcon;

  private Reelsv2MediaItemBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar loadingIndicator, @NonNull PlayerView playerView,
      @NonNull FrameLayout reelsBackButton, @NonNull FrameLayout reelsItemRoot,
      @NonNull FrameLayout reelsMuteButton, @NonNull ImageView reelsMuteIcon,
      @NonNull ImageView reelsPlayPauseIndicator, @NonNull FrameLayout reelsVisibilityButton,
      @NonNull ImageView reelsVisibilityIcon) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.playerView = playerView;
    this.reelsBackButton = reelsBackButton;
    this.reelsItemRoot = reelsItemRoot;
    this.reelsMuteButton = reelsMuteButton;
    this.reelsMuteIcon = reelsMuteIcon;
    this.reelsPlayPauseIndicator = reelsPlayPauseIndicator;
    this.reelsVisibilityButton = reelsVisibilityButton;
    this.reelsVisibilityIcon = reelsVisibilityIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Reelsv2MediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Reelsv2MediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation; a true attachToParent then needs it
    // non-null for addView.
    View root = inflater.inflate(R.layout.reelsv2_media_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Reelsv2MediaItemBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so the error path names the first absent view in this
    // order. For example, with reels_mute_icon and reels_visibility_icon both gone, only
    // reels_mute_icon is reported.
    missingId: {
      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.reels_back_button;
      FrameLayout reelsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (reelsBackButton == null) {
        break missingId;
      }

      // The item root is the bound view, so it is cast instead of searched for; a non-FrameLayout
      // root throws ClassCastException here, after the first three lookups have succeeded.
      FrameLayout reelsItemRoot = (FrameLayout) rootView;

      id = R.id.reels_mute_button;
      FrameLayout reelsMuteButton = ViewBindings.findChildViewById(rootView, id);
      if (reelsMuteButton == null) {
        break missingId;
      }

      id = R.id.reels_mute_icon;
      ImageView reelsMuteIcon = ViewBindings.findChildViewById(rootView, id);
      if (reelsMuteIcon == null) {
        break missingId;
      }

      id = R.id.reels_play_pause_indicator;
      ImageView reelsPlayPauseIndicator = ViewBindings.findChildViewById(rootView, id);
      if (reelsPlayPauseIndicator == null) {
        break missingId;
      }

      id = R.id.reels_visibility_button;
      FrameLayout reelsVisibilityButton = ViewBindings.findChildViewById(rootView, id);
      if (reelsVisibilityButton == null) {
        break missingId;
      }

      id = R.id.reels_visibility_icon;
      ImageView reelsVisibilityIcon = ViewBindings.findChildViewById(rootView, id);
      if (reelsVisibilityIcon == null) {
        break missingId;
      }

      // rootView is cast again for the constructor, so rootView and reelsItemRoot end up as the
      // same object.
      return new Reelsv2MediaItemBinding((FrameLayout) rootView, loadingIndicator, playerView,
          reelsBackButton, reelsItemRoot, reelsMuteButton, reelsMuteIcon, reelsPlayPauseIndicator,
          reelsVisibilityButton, reelsVisibilityIcon);
    }
    // Resolves the stored id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
