/*
 * Gives typed access to the views of the fragment_quinto_juez layout, among them a WebView, a
 * SwipeRefreshLayout, a ProgressBar, an ImageButton, a Fresco image view and an included
 * no-internet layout. The inflate overloads inflate the layout and hand its root to bind. bind
 * looks up twelve children by id in a fixed order and wraps the included one in
 * ItemNotInternetBinding. No field here aliases the root, which is cast only when the instance is
 * built.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class FragmentQuintoJuezBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appBackIcon;

  @NonNull
  public final ImageView appCloseIcon;

  @NonNull
  public final TextView appTextTitle;

  @NonNull
  public final CardView containterBlack;

  /**
   * A nested binding: bind wraps the view found under fQuintoJNotInternet in
   * ItemNotInternetBinding, so reach its children through that object.
   */
  @NonNull
  public final ItemNotInternetBinding fQuintoJNotInternet;

  @NonNull
  public final SimpleDraweeView imagen;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final FrameLayout quintoJuezBottomAd;

  @NonNull
  public final ImageButton refreshButton;

  @NonNull
  public final SwipeRefreshLayout swipe;

  /**
   * Typed only as View, so code needing toolbar-specific methods must cast it to the concrete
   * class used in the layout.
   */
  @NonNull
  public final View toolbar;

  /**
   * An android.webkit.WebView that this class only looks up; page loading and settings are not
   * configured here.
   */
  @NonNull
  public final WebView webview;

  private FragmentQuintoJuezBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView appBackIcon, @NonNull ImageView appCloseIcon,
      @NonNull TextView appTextTitle, @NonNull CardView containterBlack,
      @NonNull ItemNotInternetBinding fQuintoJNotInternet, @NonNull SimpleDraweeView imagen,
      @NonNull ProgressBar progressView, @NonNull FrameLayout quintoJuezBottomAd,
      @NonNull ImageButton refreshButton, @NonNull SwipeRefreshLayout swipe, @NonNull View toolbar,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.appBackIcon = appBackIcon;
    this.appCloseIcon = appCloseIcon;
    this.appTextTitle = appTextTitle;
    this.containterBlack = containterBlack;
    this.fQuintoJNotInternet = fQuintoJNotInternet;
    this.imagen = imagen;
    this.progressView = progressView;
    this.quintoJuezBottomAd = quintoJuezBottomAd;
    this.refreshButton = refreshButton;
    this.swipe = swipe;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQuintoJuezBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller must place getRoot() in a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQuintoJuezBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not parent, comes back for bind; parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_quinto_juez, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQuintoJuezBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    // Each step overwrites id before checking, so after a break id holds the first missing view's
    // id; for example a missing app_close_icon is reported even if webview is also absent.
    missingId: {
      id = R.id.app_back_icon;
      ImageView appBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (appBackIcon == null) {
        break missingId;
      }

      id = R.id.app_close_icon;
      ImageView appCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (appCloseIcon == null) {
        break missingId;
      }

      id = R.id.app_text_title;
      TextView appTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTextTitle == null) {
        break missingId;
      }

      id = R.id.containterBlack;
      CardView containterBlack = ViewBindings.findChildViewById(rootView, id);
      if (containterBlack == null) {
        break missingId;
      }

      id = R.id.fQuintoJNotInternet;
      View fQuintoJNotInternet = ViewBindings.findChildViewById(rootView, id);
      if (fQuintoJNotInternet == null) {
        break missingId;
      }
      // Called only after the null check; exceptions from the nested bind are not caught here.
      ItemNotInternetBinding binding_fQuintoJNotInternet = ItemNotInternetBinding.bind(fQuintoJNotInternet);

      id = R.id.imagen;
      SimpleDraweeView imagen = ViewBindings.findChildViewById(rootView, id);
      if (imagen == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.quinto_juez_bottom_ad;
      FrameLayout quintoJuezBottomAd = ViewBindings.findChildViewById(rootView, id);
      if (quintoJuezBottomAd == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast only here, after all twelve lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException instead of the missing-view error.
      return new FragmentQuintoJuezBinding((ConstraintLayout) rootView, appBackIcon, appCloseIcon,
          appTextTitle, containterBlack, binding_fQuintoJNotInternet, imagen, progressView,
          quintoJuezBottomAd, refreshButton, swipe, toolbar, webview);
    }
    // getResourceName yields the full name, such as package:id/webview, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
