package com.velbevel.util;

import am.mediastre.mediastreamplatformsdkandroid.VelbeVel;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelPip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.OnPictureInPictureModeChangedProvider;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

/**
 * Picture-in-picture of the React Native host's activity around the player view. The view
 * registers its player and container, the view manager the activity and the listener; the module
 * commands enter and leave the mode, and the listener hears of each change.
 */
public class VelbeVelPipMode {

  public interface Listener {
    void onEnterPipMode();

    /**
     * @param reason an ExitReason value; null when the user closed the window.
     */
    void onExitPipMode(@Nullable String reason);
  }

  public enum ExitReason {
    USER_CLOSED("userClosed"),
    DISABLED("disabled"),
    FORCED("forced");

    private final String value;

    ExitReason(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  private static Listener listener;
  private static Activity currentActivity;
  private static VelbeVel player;
  private static View playerContainerView;
  private static boolean inPipMode = false;
  /** The user left the window (closed or expanded it): heard with no reason. */
  private static final Consumer<PictureInPictureModeChangedInfo> pipChanges = info -> {
    if (!info.isInPictureInPictureMode() && inPipMode) {
      inPipMode = false;
      if (listener != null) {
        listener.onExitPipMode(null);
      }
    }
  };

  public static void setListener(Listener pipListener) {
    listener = pipListener;
  }

  public static void setCurrentActivity(@Nullable Activity activity) {
    currentActivity = activity;
  }

  public static void setPlayer(VelbeVel velbeVel) {
    player = velbeVel;
  }

  public static void setPlayerContainerView(View view) {
    playerContainerView = view;
  }

  public static void clearPlayer() {
    player = null;
    playerContainerView = null;
  }

  /**
   * Puts the activity into picture-in-picture, framed on the player's view. Needs an activity and
   * a player; does nothing when already in the mode.
   */
  public static void enablePipMode() {
    final Activity activity = currentActivity;
    if (activity == null || player == null) {
      return;
    }
    activity.runOnUiThread(() -> {
      if (inPipMode) {
        return;
      }
      new VelbeVelPip(activity, playerContainerView).enterPictureInPictureMode();
      inPipMode = true;
      if (activity instanceof OnPictureInPictureModeChangedProvider) {
        OnPictureInPictureModeChangedProvider provider = (OnPictureInPictureModeChangedProvider) activity;
        provider.removeOnPictureInPictureModeChangedListener(pipChanges);
        provider.addOnPictureInPictureModeChangedListener(pipChanges);
      }
      if (listener != null) {
        listener.onEnterPipMode();
      }
    });
  }

  /**
   * Leaves picture-in-picture, if in it, as when the player is released.
   */
  public static void disablePipMode() {
    exitPipMode(ExitReason.DISABLED);
  }

  /**
   * Leaves picture-in-picture, if in it, on the app's request.
   */
  public static void forcePipExit() {
    exitPipMode(ExitReason.FORCED);
  }

  private static void exitPipMode(ExitReason reason) {
    final Activity activity = currentActivity;
    if (activity == null) {
      return;
    }
    activity.runOnUiThread(() -> {
      if (!inPipMode) {
        return;
      }
      // Bringing the activity to the front expands the picture-in-picture window back into the
      // app.
      activity.startActivity(new Intent(activity, activity.getClass())
          .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
      inPipMode = false;
      if (listener != null) {
        listener.onExitPipMode(reason.getValue());
      }
    });
  }
}
