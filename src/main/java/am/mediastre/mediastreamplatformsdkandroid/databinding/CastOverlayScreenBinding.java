/*
 * Wraps the cast_overlay_screen layout. inflate builds the view tree and passes it to bind, which
 * finds each required child by id and stores it in a final field, so callers use these fields
 * instead of repeated lookups. The root FrameLayout also serves as castOverlayContainer. A missing
 * child makes bind throw rather than return a partly filled binding.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CastOverlayScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView castDeviceName;

  @NonNull
  public final ImageView castIcon;

  @NonNull
  public final FrameLayout castOverlayContainer;

  @NonNull
  public final TextView castStatusText;

  @NonNull
  public final Button stopCastingButton;

  private CastOverlayScreenBinding(@NonNull FrameLayout rootView,
      @NonNull TextView castDeviceName, @NonNull ImageView castIcon,
      @NonNull FrameLayout castOverlayContainer, @NonNull TextView castStatusText,
      @NonNull Button stopCastingButton) {
    this.rootView = rootView;
    this.castDeviceName = castDeviceName;
    this.castIcon = castIcon;
    this.castOverlayContainer = castOverlayContainer;
    this.castStatusText = castStatusText;
    this.stopCastingButton = stopCastingButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CastOverlayScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CastOverlayScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // while attaching is left to the next step, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cast_overlay_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CastOverlayScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id holding the missing view's id for the
    // exception below; bind stops at the first missing view in this order.
    missingId: {
      id = R.id.cast_device_name;
      TextView castDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (castDeviceName == null) {
        break missingId;
      }

      id = R.id.cast_icon;
      ImageView castIcon = ViewBindings.findChildViewById(rootView, id);
      if (castIcon == null) {
        break missingId;
      }

      // The container is the root itself, so no lookup is needed; a root that is not a FrameLayout
      // fails here with ClassCastException.
      FrameLayout castOverlayContainer = (FrameLayout) rootView;

      id = R.id.cast_status_text;
      TextView castStatusText = ViewBindings.findChildViewById(rootView, id);
      if (castStatusText == null) {
        break missingId;
      }

      id = R.id.stop_casting_button;
      Button stopCastingButton = ViewBindings.findChildViewById(rootView, id);
      if (stopCastingButton == null) {
        break missingId;
      }

      return new CastOverlayScreenBinding((FrameLayout) rootView, castDeviceName, castIcon,
          castOverlayContainer, castStatusText, stopCastingButton);
    }
    // Reached only through a break: with no cast_icon child, the message ends in that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
