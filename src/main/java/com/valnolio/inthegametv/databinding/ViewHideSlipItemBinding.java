/*
 * Binds the view_hide_slip_item layout, which is a LinearLayout root holding one text view, to
 * typed fields. Callers inflate the layout or pass an existing root to bind, which throws if the
 * text view is missing.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;

public final class ViewHideSlipItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as the root, not to a separate child.
   */
  @NonNull
  public final LinearLayout llHideItemContainer;

  @NonNull
  public final TextView tvHideBottomSlipOptionValue;

  private ViewHideSlipItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llHideItemContainer,
      @NonNull TextView tvHideBottomSlipOptionValue) {
    this.rootView = rootView;
    this.llHideItemContainer = llHideItemContainer;
    this.tvHideBottomSlipOptionValue = tvHideBottomSlipOptionValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHideSlipItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHideSlipItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps inflate returning the new root instead of the parent, and the parent still
    // supplies layout params. When attachToParent is true, parent must be non-null for the manual
    // addView.
    View root = inflater.inflate(R.layout.view_hide_slip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHideSlipItemBinding bind(@NonNull View rootView) {
    // The root is cast before the labeled block, so a root that is not a LinearLayout throws
    // ClassCastException before any lookup happens.
    LinearLayout llHideItemContainer = (LinearLayout) rootView;

    int id;
    missingId: {
      // This is the only required child. If it is absent, id keeps this value and the exception
      // names tv_hide_bottom_slip_option_value.
      id = R.id.tv_hide_bottom_slip_option_value;
      TextView tvHideBottomSlipOptionValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHideBottomSlipOptionValue == null) {
        break missingId;
      }

      return new ViewHideSlipItemBinding((LinearLayout) rootView, llHideItemContainer,
          tvHideBottomSlipOptionValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
