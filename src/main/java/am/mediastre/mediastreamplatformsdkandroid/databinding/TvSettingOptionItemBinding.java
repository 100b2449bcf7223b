/*
 * Binds the tv_setting_option_item layout, a LinearLayout row with a check ImageView and an option
 * TextView. Either inflate overload or a direct bind call yields the binding. bind throws, naming
 * check_icon or option_text, when one of them is missing.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TvSettingOptionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final TextView optionText;

  private TvSettingOptionItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkIcon,
      @NonNull TextView optionText) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.optionText = optionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TvSettingOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvSettingOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the row take that parent's layout params
    // while staying detached; attaching is done below only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.tv_setting_option_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvSettingOptionItemBinding bind(@NonNull View rootView) {
    int id;
    // check_icon is looked up first, so when both children are missing the message names
    // check_icon.
    missingId: {
      id = R.id.check_icon;
      ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.option_text;
      TextView optionText = ViewBindings.findChildViewById(rootView, id);
      if (optionText == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after both children are found; a root of another class
      // then throws ClassCastException.
      return new TvSettingOptionItemBinding((LinearLayout) rootView, checkIcon, optionText);
    }
    // Reached only through a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
