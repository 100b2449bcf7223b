/*
 * Wraps the player_view_layout_surface layout, whose root is a PlayerView; getRoot and playerView
 * both return that same object. The inflate overloads inflate the layout and hand the root to
 * bind.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

public final class PlayerViewLayoutSurfaceBinding implements ViewBinding {
  @NonNull
  private final PlayerView rootView;

  @NonNull
  public final PlayerView playerView;

  private PlayerViewLayoutSurfaceBinding(@NonNull PlayerView rootView,
      @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public PlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerViewLayoutSurfaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerViewLayoutSurfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent shape layout params without adding the
    // view. Attaching, when asked, is done next and needs a non-null parent.
    View root = inflater.inflate(R.layout.player_view_layout_surface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerViewLayoutSurfaceBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the player is the root; a root of any other class fails
    // this cast with ClassCastException.
    PlayerView playerView = (PlayerView) rootView;

    return new PlayerViewLayoutSurfaceBinding((PlayerView) rootView, playerView);
  }
}
