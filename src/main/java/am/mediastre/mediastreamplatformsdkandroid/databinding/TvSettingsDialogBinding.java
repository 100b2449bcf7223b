/*
 * Inflates or binds the tv_settings_dialog layout and holds typed references to its quality and
 * speed headers, their option containers, the scroll view and the root FrameLayout. Both inflate
 * overloads lead to bind. Callers can also pass an already inflated view to bind directly. bind
 * looks up each child by id in a fixed order and throws a NullPointerException that names the
 * first id it cannot find. A binding object therefore only exists when every required view was
 * found.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TvSettingsDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView qualityHeader;

  @NonNull
  public final LinearLayout qualityOptionsContainer;

  @NonNull
  public final LinearLayout speedOptionsContainer;

  @NonNull
  public final TextView speedSectionHeader;

  /**
   * Holds the same object as rootView, because bind casts the root itself instead of searching for
   * a child.
   */
  @NonNull
  public final FrameLayout tvSettingsRoot;

  @NonNull
  public final ScrollView tvSettingsScroll;

  private TvSettingsDialogBinding(@NonNull FrameLayout rootView,
      @NonNull TextView qualityHeader, @NonNull LinearLayout qualityOptionsContainer,
      @NonNull LinearLayout speedOptionsContainer, @NonNull TextView speedSectionHeader,
      @NonNull FrameLayout tvSettingsRoot, @NonNull ScrollView tvSettingsScroll) {
    this.rootView = rootView;
    this.qualityHeader = qualityHeader;
    this.qualityOptionsContainer = qualityOptionsContainer;
    this.speedOptionsContainer = speedOptionsContainer;
    this.speedSectionHeader = speedSectionHeader;
    this.tvSettingsRoot = tvSettingsRoot;
    this.tvSettingsScroll = tvSettingsScroll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TvSettingsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means nothing is attached, and the root's layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attach false, so it returns the layout root and not the
    // parent. The parent only supplies layout params. Attaching happens separately through
    // addView.
    View root = inflater.inflate(R.layout.tv_settings_dialog, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvSettingsDialogBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.quality_header;
      TextView qualityHeader = ViewBindings.findChildViewById(rootView, id);
      if (qualityHeader == null) {
        break missingId;
      }

      id = R.id.quality_options_container;
      LinearLayout qualityOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (qualityOptionsContainer == null) {
        break missingId;
      }

      id = R.id.speed_options_container;
      LinearLayout speedOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (speedOptionsContainer == null) {
        break missingId;
      }

      id = R.id.speed_section_header;
      TextView speedSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (speedSectionHeader == null) {
        break missingId;
      }

      // Here the root view is reused rather than looked up. The cast throws ClassCastException
      // when rootView is not a FrameLayout.
      FrameLayout tvSettingsRoot = (FrameLayout) rootView;

      id = R.id.tv_settings_scroll;
      ScrollView tvSettingsScroll = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsScroll == null) {
        break missingId;
      }

      return new TvSettingsDialogBinding((FrameLayout) rootView, qualityHeader,
          qualityOptionsContainer, speedOptionsContainer, speedSectionHeader, tvSettingsRoot,
          tvSettingsScroll);
    }
    // id still holds the lookup that failed first. For example, if quality_header is found but
    // quality_options_container is not, the message names quality_options_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
