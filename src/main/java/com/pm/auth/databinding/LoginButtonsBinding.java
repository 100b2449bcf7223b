/*
 * Binds the login_buttons layout (the sheet's slides, tabs, provider buttons and terms line) to
 * typed fields. bind() checks the seven views in a fixed order and throws on the first missing
 * one, naming its resource, so later views are not looked up. BottomFragmentBinding calls bind()
 * on its included loginButtons view.
 */
package com.pm.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pm.auth.R;

/** View binding for login_buttons: the login sheet's slides, provider buttons and terms line. */
public final class LoginButtonsBinding implements ViewBinding {
  /**
   * Returned by getRoot(); the cast in bind() needs login_buttons to have a LinearLayout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button fbLogin;

  @NonNull
  public final Button googleLogin;

  @NonNull
  public final Button nativeLogin;

  @NonNull
  public final ViewPager pagerLogin;

  @NonNull
  public final TabLayout tabLayoutLogin;

  @NonNull
  public final TextView terms;

  @NonNull
  public final Button twitterLogin;

  private LoginButtonsBinding(@NonNull LinearLayout rootView, @NonNull Button fbLogin,
      @NonNull Button googleLogin, @NonNull Button nativeLogin, @NonNull ViewPager pagerLogin,
      @NonNull TabLayout tabLayoutLogin, @NonNull TextView terms, @NonNull Button twitterLogin) {
    this.rootView = rootView;
    this.fbLogin = fbLogin;
    this.googleLogin = googleLogin;
    this.nativeLogin = nativeLogin;
    this.pagerLogin = pagerLogin;
    this.tabLayoutLogin = tabLayoutLogin;
    this.terms = terms;
    this.twitterLogin = twitterLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to inflate, so the root gets the parent's layout params without
    // being added. addView below does the adding, which needs a non-null parent.
    View root = inflater.inflate(R.layout.login_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginButtonsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id left at the missing view; a full pass returns from
    // inside the block, so the code after it runs only on failure.
    missingId: {
      // The order of lookups sets which id is reported when several are missing: fbLogin is
      // checked first.
      id = R.id.fbLogin;
      Button fbLogin = ViewBindings.findChildViewById(rootView, id);
      if (fbLogin == null) {
        break missingId;
      }

      id = R.id.googleLogin;
      Button googleLogin = ViewBindings.findChildViewById(rootView, id);
      if (googleLogin == null) {
        break missingId;
      }

      id = R.id.nativeLogin;
      Button nativeLogin = ViewBindings.findChildViewById(rootView, id);
      if (nativeLogin == null) {
        break missingId;
      }

      id = R.id.pagerLogin;
      ViewPager pagerLogin = ViewBindings.findChildViewById(rootView, id);
      if (pagerLogin == null) {
        break missingId;
      }

      id = R.id.tabLayoutLogin;
      TabLayout tabLayoutLogin = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutLogin == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView terms = ViewBindings.findChildViewById(rootView, id);
      if (terms == null) {
        break missingId;
      }

      id = R.id.twitterLogin;
      Button twitterLogin = ViewBindings.findChildViewById(rootView, id);
      if (twitterLogin == null) {
        break missingId;
      }

      return new LoginButtonsBinding((LinearLayout) rootView, fbLogin, googleLogin, nativeLogin,
          pagerLogin, tabLayoutLogin, terms, twitterLogin);
    }
    // Turns the failing int id into its resource name, in package:type/entry form, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
