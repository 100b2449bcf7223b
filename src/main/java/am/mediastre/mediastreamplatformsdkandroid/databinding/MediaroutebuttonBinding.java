/*
 * Binds a layout whose ConstraintLayout root holds a MediaRouteButton under media_route_button.
 * inflate creates the layout detached, adds it to parent only when attachToParent is true, and
 * passes the root to bind. bind throws NullPointerException naming the id if the button is absent.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MediaroutebuttonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  private MediaroutebuttonBinding(@NonNull ConstraintLayout rootView,
      @NonNull MediaRouteButton mediaRouteButton) {
    this.rootView = rootView;
    this.mediaRouteButton = mediaRouteButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaroutebuttonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaroutebuttonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's root, which bind needs to cast.
    // Attaching is done afterwards with addView.
    View root = inflater.inflate(R.layout.mediaroutebutton, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaroutebuttonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.media_route_button;
      // Searches below rootView, so the button may sit at any depth inside the layout.
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout. Anything else throws
      // ClassCastException.
      return new MediaroutebuttonBinding((ConstraintLayout) rootView, mediaRouteButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
