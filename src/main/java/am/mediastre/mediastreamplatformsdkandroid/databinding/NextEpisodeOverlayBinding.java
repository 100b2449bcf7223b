/*
 * Binds the next_episode_overlay layout, whose root is a RelativeLayout, to typed fields for a
 * next-episode TextView, a FrameLayout container, a watch-credits Button and a plain View named as
 * its animation fill. Callers either inflate the layout through one of the inflate overloads or
 * pass an already inflated root to bind. Both paths end in bind, which looks up each required
 * child by id and throws if any is absent. The binding only holds references, so the views stay
 * owned by the hierarchy they were inflated into.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NextEpisodeOverlayBinding implements ViewBinding {
  /**
   * Same object as nextEpisodeOverlayContainer; kept here so getRoot can return it typed as a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnNextEpisode;

  @NonNull
  public final FrameLayout nextEpisodeContainer;

  @NonNull
  public final RelativeLayout nextEpisodeOverlayContainer;

  @NonNull
  public final View watchCreditsAnimationFill;

  @NonNull
  public final Button watchCreditsContainer;

  private NextEpisodeOverlayBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView btnNextEpisode, @NonNull FrameLayout nextEpisodeContainer,
      @NonNull RelativeLayout nextEpisodeOverlayContainer,
      @NonNull View watchCreditsAnimationFill, @NonNull Button watchCreditsContainer) {
    this.rootView = rootView;
    this.btnNextEpisode = btnNextEpisode;
    this.nextEpisodeContainer = nextEpisodeContainer;
    this.nextEpisodeOverlayContainer = nextEpisodeOverlayContainer;
    this.watchCreditsAnimationFill = watchCreditsAnimationFill;
    this.watchCreditsContainer = watchCreditsContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NextEpisodeOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NextEpisodeOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the root can be added by hand below; parent is still
    // passed so the inflater can build layout params for it. A true attachToParent requires a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.next_episode_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NextEpisodeOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id on the first missing child.
    // For example, if both btn_next_episode and watch_credits_container were missing, the message
    // would name btn_next_episode only.
    missingId: {
      id = R.id.btn_next_episode;
      TextView btnNextEpisode = ViewBindings.findChildViewById(rootView, id);
      if (btnNextEpisode == null) {
        break missingId;
      }

      id = R.id.next_episode_container;
      FrameLayout nextEpisodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeContainer == null) {
        break missingId;
      }

      // The overlay container is the root itself, so it is cast rather than searched for; a root
      // of another class throws ClassCastException.
      RelativeLayout nextEpisodeOverlayContainer = (RelativeLayout) rootView;

      id = R.id.watch_credits_animation_fill;
      View watchCreditsAnimationFill = ViewBindings.findChildViewById(rootView, id);
      if (watchCreditsAnimationFill == null) {
        break missingId;
      }

      id = R.id.watch_credits_container;
      Button watchCreditsContainer = ViewBindings.findChildViewById(rootView, id);
      if (watchCreditsContainer == null) {
        break missingId;
      }

      return new NextEpisodeOverlayBinding((RelativeLayout) rootView, btnNextEpisode,
          nextEpisodeContainer, nextEpisodeOverlayContainer, watchCreditsAnimationFill,
          watchCreditsContainer);
    }
    // Turns the numeric id into its full resource name so the exception message says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
