/*
 * Holds direct references to the views of the activity_update_app layout, so callers skip repeated
 * lookups. The two inflate methods build the view tree from that layout and hand its root to bind.
 * bind looks up eleven children by id in a fixed order and builds the binding only when every one
 * is found. Otherwise it throws a NullPointerException naming the first id that was not found. The
 * root must be a ConstraintLayout, because bind casts it before passing it to the private
 * constructor.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ActivityUpdateAppBinding implements ViewBinding {
  /**
   * The view passed to bind, exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button helpAppBackButton;

  @NonNull
  public final ConstraintLayout helpAppBar;

  @NonNull
  public final CardView helpAppIcon;

  @NonNull
  public final TextView helpAppName;

  @NonNull
  public final AppCompatButton helpBtnUpdate;

  @NonNull
  public final ConstraintLayout helpLayout;

  @NonNull
  public final TextView helpLeyend;

  @NonNull
  public final ProgressBar helpProgressBar;

  @NonNull
  public final TextView helpTitulo;

  @NonNull
  public final TextView helpTxtVersion;

  @NonNull
  public final TextView helpUpdateStatus;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private ActivityUpdateAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button helpAppBackButton, @NonNull ConstraintLayout helpAppBar,
      @NonNull CardView helpAppIcon, @NonNull TextView helpAppName,
      @NonNull AppCompatButton helpBtnUpdate, @NonNull ConstraintLayout helpLayout,
      @NonNull TextView helpLeyend, @NonNull ProgressBar helpProgressBar,
      @NonNull TextView helpTitulo, @NonNull TextView helpTxtVersion,
      @NonNull TextView helpUpdateStatus) {
    this.rootView = rootView;
    this.helpAppBackButton = helpAppBackButton;
    this.helpAppBar = helpAppBar;
    this.helpAppIcon = helpAppIcon;
    this.helpAppName = helpAppName;
    this.helpBtnUpdate = helpBtnUpdate;
    this.helpLayout = helpLayout;
    this.helpLeyend = helpLeyend;
    this.helpProgressBar = helpProgressBar;
    this.helpTitulo = helpTitulo;
    this.helpTxtVersion = helpTxtVersion;
    this.helpUpdateStatus = helpUpdateStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateAppBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root has no container to create its layout params, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here and the view is added by hand afterwards. With true, the
    // inflater would return the parent, and bind would then receive the wrong root.
    View root = inflater.inflate(R.layout.activity_update_app, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateAppBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each step stores its id before the lookup. A break therefore leaves in id the id of the view
    // that was not found, and the loop never runs past the first failure.
    missingId: {
      id = R.id.help_app_back_button;
      // findChildViewById returns null when no matching view exists under rootView, which sends
      // control to the error path.
      Button helpAppBackButton = ViewBindings.findChildViewById(rootView, id);
      if (helpAppBackButton == null) {
        break missingId;
      }

      id = R.id.help_app_bar;
      ConstraintLayout helpAppBar = ViewBindings.findChildViewById(rootView, id);
      if (helpAppBar == null) {
        break missingId;
      }

      id = R.id.help_app_icon;
      CardView helpAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (helpAppIcon == null) {
        break missingId;
      }

      id = R.id.help_app_name;
      TextView helpAppName = ViewBindings.findChildViewById(rootView, id);
      if (helpAppName == null) {
        break missingId;
      }

      id = R.id.help_btn_update;
      AppCompatButton helpBtnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (helpBtnUpdate == null) {
        break missingId;
      }

      id = R.id.help_layout;
      ConstraintLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = R.id.help_leyend;
      TextView helpLeyend = ViewBindings.findChildViewById(rootView, id);
      if (helpLeyend == null) {
        break missingId;
      }

      id = R.id.help_progress_bar;
      ProgressBar helpProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (helpProgressBar == null) {
        break missingId;
      }

      id = R.id.help_titulo;
      TextView helpTitulo = ViewBindings.findChildViewById(rootView, id);
      if (helpTitulo == null) {
        break missingId;
      }

      id = R.id.help_txt_version;
      TextView helpTxtVersion = ViewBindings.findChildViewById(rootView, id);
      if (helpTxtVersion == null) {
        break missingId;
      }

      id = R.id.help_update_status;
      TextView helpUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (helpUpdateStatus == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast fails with ClassCastException if
      // the layout's top element is not a ConstraintLayout.
      return new ActivityUpdateAppBinding((ConstraintLayout) rootView, helpAppBackButton,
          helpAppBar, helpAppIcon, helpAppName, helpBtnUpdate, helpLayout, helpLeyend,
          helpProgressBar, helpTitulo, helpTxtVersion, helpUpdateStatus);
    }
    // getResourceName turns the numeric id into its readable resource name for the message. For
    // example, if help_app_back_button is found but help_app_bar is not, id still holds
    // R.id.help_app_bar and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
