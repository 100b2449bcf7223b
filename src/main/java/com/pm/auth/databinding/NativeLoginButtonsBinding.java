/*
 * Binds native_login_buttons, the two hidden provider buttons, to typed fields; bind() returns
 * only when both are found and otherwise throws naming the missing one. BottomFragmentBinding
 * binds its included nat view through here, and AuthProviderFbc sets click listeners on these two
 * buttons through that binding.
 */
package com.pm.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pm.auth.R;

/**
 * View binding for native_login_buttons: the hidden buttons of the sign-in providers, which the
 * sheet's own buttons click.
 */
public final class NativeLoginButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button googleLoginButton;

  @NonNull
  public final Button loginButtonFb;

  /**
   * Private: instances come only from bind(), which ensures both buttons are non-null.
   */
  private NativeLoginButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull Button googleLoginButton, @NonNull Button loginButtonFb) {
    this.rootView = rootView;
    this.googleLoginButton = googleLoginButton;
    this.loginButtonFb = loginButtonFb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeLoginButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeLoginButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.native_login_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeLoginButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // googleLoginButton is checked first, so when both are missing the error names it.
      id = R.id.googleLoginButton;
      Button googleLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginButton == null) {
        break missingId;
      }

      id = R.id.loginButtonFb;
      Button loginButtonFb = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonFb == null) {
        break missingId;
      }

      // Needs native_login_buttons to have a LinearLayout root; any other root type fails this
      // cast.
      return new NativeLoginButtonsBinding((LinearLayout) rootView, googleLoginButton,
          loginButtonFb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
