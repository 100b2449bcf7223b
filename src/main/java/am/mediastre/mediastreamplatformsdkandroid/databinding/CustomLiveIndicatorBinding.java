/*
 * Wraps the custom_live_indicator layout, a LinearLayout holding the live_indicator_circle and
 * live_indicator_text views. inflate builds the tree and passes it to bind, which resolves both
 * children by id and throws when either is absent. bind also works on a view that is already
 * inflated: the playback control binding calls it on its embedded indicator.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CustomLiveIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View liveIndicatorCircle;

  @NonNull
  public final LinearLayout liveIndicatorContainer;

  @NonNull
  public final TextView liveIndicatorText;

  private CustomLiveIndicatorBinding(@NonNull LinearLayout rootView,
      @NonNull View liveIndicatorCircle, @NonNull LinearLayout liveIndicatorContainer,
      @NonNull TextView liveIndicatorText) {
    this.rootView = rootView;
    this.liveIndicatorCircle = liveIndicatorCircle;
    this.liveIndicatorContainer = liveIndicatorContainer;
    this.liveIndicatorText = liveIndicatorText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomLiveIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent; the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomLiveIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here, and attaching follows separately,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.custom_live_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomLiveIndicatorBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the missing child's id for the message after
    // the block.
    missingId: {
      id = R.id.live_indicator_circle;
      View liveIndicatorCircle = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicatorCircle == null) {
        break missingId;
      }

      // The container is the root itself; a root that is not a LinearLayout fails with
      // ClassCastException.
      LinearLayout liveIndicatorContainer = (LinearLayout) rootView;

      id = R.id.live_indicator_text;
      TextView liveIndicatorText = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicatorText == null) {
        break missingId;
      }

      return new CustomLiveIndicatorBinding((LinearLayout) rootView, liveIndicatorCircle,
          liveIndicatorContainer, liveIndicatorText);
    }
    // getResourceName turns the int id into a readable name, so the message names the missing
    // child, for example live_indicator_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
