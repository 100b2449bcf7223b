/*
 * Binds the login-sheet layout to typed fields. bind() finds each view by id, stops at the first
 * required one that is missing and throws naming it, and hands the two included layouts to their
 * own bindings, which can throw in turn. Both inflate overloads end in bind(), so a bad layout
 * fails at inflation.
 */
package com.pm.auth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pm.auth.R;

/**
 * View binding for bottom_fragment, the login sheet. The background picture is optional; the two
 * included layouts are bound through their own bindings.
 */
public final class BottomFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @Nullable
  public final SimpleDraweeView bottomFragBackground;

  @NonNull
  public final ImageView icClose;

  @NonNull
  public final LoginButtonsBinding loginButtons;

  @NonNull
  public final NativeLoginButtonsBinding nat;

  @NonNull
  public final ProgressBar progressLog;

  private BottomFragmentBinding(@NonNull FrameLayout rootView,
      @Nullable SimpleDraweeView bottomFragBackground, @NonNull ImageView icClose,
      @NonNull LoginButtonsBinding loginButtons, @NonNull NativeLoginButtonsBinding nat,
      @NonNull ProgressBar progressLog) {
    this.rootView = rootView;
    this.bottomFragBackground = bottomFragBackground;
    this.icClose = icClose;
    this.loginButtons = loginButtons;
    this.nat = nat;
    this.progressLog = progressLog;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent only supplies layout params; the view is added by
    // hand below when asked.
    View root = inflater.inflate(R.layout.bottom_fragment, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each missing view break out with id still set to the id that failed,
    // so the error below names it.
    missingId: {
      // Optional: no missing-view check.
      id = R.id.bottomFragBackground;
      SimpleDraweeView bottomFragBackground = ViewBindings.findChildViewById(rootView, id);

      id = R.id.icClose;
      ImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.loginButtons;
      View loginButtons = ViewBindings.findChildViewById(rootView, id);
      if (loginButtons == null) {
        break missingId;
      }
      // The include's root is bound as a LoginButtonsBinding, which checks its own children and
      // may throw with one of their ids.
      LoginButtonsBinding binding_loginButtons = LoginButtonsBinding.bind(loginButtons);

      id = R.id.nat;
      View nat = ViewBindings.findChildViewById(rootView, id);
      if (nat == null) {
        break missingId;
      }
      NativeLoginButtonsBinding binding_nat = NativeLoginButtonsBinding.bind(nat);

      id = R.id.progressLog;
      ProgressBar progressLog = ViewBindings.findChildViewById(rootView, id);
      if (progressLog == null) {
        break missingId;
      }

      // The cast needs bottom_fragment to have a FrameLayout root.
      return new BottomFragmentBinding((FrameLayout) rootView, bottomFragBackground, icClose,
          binding_loginButtons, binding_nat, progressLog);
    }
    // Resolves the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
