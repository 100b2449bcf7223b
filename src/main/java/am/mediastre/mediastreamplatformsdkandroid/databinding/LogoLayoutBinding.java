/*
 * Exposes the four corner ImageViews of the logo layout and its RelativeLayout root. inflate
 * builds the layout detached, optionally adds it to parent, and hands the root to bind. bind finds
 * the four images in the order bottom-left, bottom-right, top-left, top-right, and reports the
 * first absent one by resource name.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LogoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView logoBottomLeft;

  @NonNull
  public final ImageView logoBottomRight;

  @NonNull
  public final ImageView logoTopLeft;

  @NonNull
  public final ImageView logoTopRight;

  /**
   * Not a separate view: bind fills it with the same RelativeLayout as rootView.
   */
  @NonNull
  public final RelativeLayout parent;

  private LogoLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView logoBottomLeft,
      @NonNull ImageView logoBottomRight, @NonNull ImageView logoTopLeft,
      @NonNull ImageView logoTopRight, @NonNull RelativeLayout parent) {
    this.rootView = rootView;
    this.logoBottomLeft = logoBottomLeft;
    this.logoBottomRight = logoBottomRight;
    this.logoTopLeft = logoTopLeft;
    this.logoTopRight = logoTopRight;
    this.parent = parent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attach, so the result is a detached view with no layout params
    // derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.logo_layout, parent, false);
    // When true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.logo_bottom_left;
      ImageView logoBottomLeft = ViewBindings.findChildViewById(rootView, id);
      if (logoBottomLeft == null) {
        break missingId;
      }

      id = R.id.logo_bottom_right;
      ImageView logoBottomRight = ViewBindings.findChildViewById(rootView, id);
      if (logoBottomRight == null) {
        break missingId;
      }

      id = R.id.logo_top_left;
      ImageView logoTopLeft = ViewBindings.findChildViewById(rootView, id);
      if (logoTopLeft == null) {
        break missingId;
      }

      id = R.id.logo_top_right;
      ImageView logoTopRight = ViewBindings.findChildViewById(rootView, id);
      if (logoTopRight == null) {
        break missingId;
      }

      // The root itself needs no lookup: the cast reuses rootView, and throws ClassCastException
      // if the layout's top view is not a RelativeLayout.
      RelativeLayout parent = (RelativeLayout) rootView;

      return new LogoLayoutBinding((RelativeLayout) rootView, logoBottomLeft, logoBottomRight,
          logoTopLeft, logoTopRight, parent);
    }
    // The id here is from whichever of the four lookups ran last, which is the one that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
