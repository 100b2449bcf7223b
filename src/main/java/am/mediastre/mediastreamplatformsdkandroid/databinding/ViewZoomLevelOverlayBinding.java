/*
 * Wraps the view_zoom_level_overlay layout, whose root is itself the TextView. Because of that,
 * getRoot and zoomLevelTextView always return the same object, and bind performs no child lookup.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ViewZoomLevelOverlayBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView zoomLevelTextView;

  private ViewZoomLevelOverlayBinding(@NonNull TextView rootView,
      @NonNull TextView zoomLevelTextView) {
    this.rootView = rootView;
    this.zoomLevelTextView = zoomLevelTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewZoomLevelOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewZoomLevelOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_zoom_level_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewZoomLevelOverlayBinding bind(@NonNull View rootView) {
    // Fails early with a message naming rootView instead of failing at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the view is not a TextView. The same reference fills both
    // fields.
    TextView textView = (TextView) rootView;

    return new ViewZoomLevelOverlayBinding((TextView) rootView, textView);
  }
}
