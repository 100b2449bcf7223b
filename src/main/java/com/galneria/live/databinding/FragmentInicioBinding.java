/*
 * Holds typed references to the views of the fragment_inicio layout, whose root is a FrameLayout.
 * Both inflate overloads inflate the layout and hand the root to bind. bind finds fourteen
 * children by id, reuses the root as mainFrameLayout and wraps the included no-internet view in a
 * nested ItemNotInternetBinding. The constructor is private and only stores what bind found, so an
 * instance exists only when every required view was present.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class FragmentInicioBinding implements ViewBinding {
  /**
   * Same object as mainFrameLayout, since bind passes the cast root for both; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clHeader;

  @NonNull
  public final ConstraintLayout clHome;

  @NonNull
  public final CardView cvHeader;

  /**
   * Filled from the id debug_mode; snake_case ids such as profile_pic and tab_layout likewise
   * become camelCase fields, so search the layout by the id used in bind.
   */
  @NonNull
  public final TextView debugMode;

  @NonNull
  public final ImageView ivBgImage;

  @NonNull
  public final ImageView ivLogoInicio;

  @NonNull
  public final ImageView ivLogoInicioDay;

  /**
   * Not a child: bind stores the root FrameLayout here, so it equals getRoot().
   */
  @NonNull
  public final FrameLayout mainFrameLayout;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final LottieAnimationView profilePic;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  /**
   * Typed as RecyclerView and found under tab_layout, so it exposes RecyclerView methods such as
   * setAdapter, not those of a tab widget.
   */
  @NonNull
  public final RecyclerView tabLayout;

  @NonNull
  public final TextView tvIniciales;

  /**
   * Typed as Fresco's SimpleDraweeView, so images are set through its own methods such as
   * setImageURI.
   */
  @NonNull
  public final SimpleDraweeView userPhoto;

  @NonNull
  public final ItemNotInternetBinding viewNotInternet;

  private FragmentInicioBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clHeader, @NonNull ConstraintLayout clHome,
      @NonNull CardView cvHeader, @NonNull TextView debugMode, @NonNull ImageView ivBgImage,
      @NonNull ImageView ivLogoInicio, @NonNull ImageView ivLogoInicioDay,
      @NonNull FrameLayout mainFrameLayout, @NonNull ViewPager2 pager,
      @NonNull LottieAnimationView profilePic, @NonNull SwipeRefreshLayout swipeToRefresh,
      @NonNull RecyclerView tabLayout, @NonNull TextView tvIniciales,
      @NonNull SimpleDraweeView userPhoto, @NonNull ItemNotInternetBinding viewNotInternet) {
    this.rootView = rootView;
    this.clHeader = clHeader;
    this.clHome = clHome;
    this.cvHeader = cvHeader;
    this.debugMode = debugMode;
    this.ivBgImage = ivBgImage;
    this.ivLogoInicio = ivLogoInicio;
    this.ivLogoInicioDay = ivLogoInicioDay;
    this.mainFrameLayout = mainFrameLayout;
    this.pager = pager;
    this.profilePic = profilePic;
    this.swipeToRefresh = swipeToRefresh;
    this.tabLayout = tabLayout;
    this.tvIniciales = tvIniciales;
    this.userPhoto = userPhoto;
    this.viewNotInternet = viewNotInternet;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInicioBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller must add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInicioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, which bind needs, not
    // parent; parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_inicio, parent, false);
    // parent must be non-null when attachToParent is true, or addView on null throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInicioBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    // Each lookup overwrites id before testing, so after a break id names the first missing view
    // in this order.
    missingId: {
      id = R.id.clHeader;
      ConstraintLayout clHeader = ViewBindings.findChildViewById(rootView, id);
      if (clHeader == null) {
        break missingId;
      }

      id = R.id.clHome;
      ConstraintLayout clHome = ViewBindings.findChildViewById(rootView, id);
      if (clHome == null) {
        break missingId;
      }

      id = R.id.cvHeader;
      CardView cvHeader = ViewBindings.findChildViewById(rootView, id);
      if (cvHeader == null) {
        break missingId;
      }

      id = R.id.debug_mode;
      TextView debugMode = ViewBindings.findChildViewById(rootView, id);
      if (debugMode == null) {
        break missingId;
      }

      id = R.id.ivBgImage;
      ImageView ivBgImage = ViewBindings.findChildViewById(rootView, id);
      if (ivBgImage == null) {
        break missingId;
      }

      id = R.id.ivLogoInicio;
      ImageView ivLogoInicio = ViewBindings.findChildViewById(rootView, id);
      if (ivLogoInicio == null) {
        break missingId;
      }

      id = R.id.ivLogoInicioDay;
      ImageView ivLogoInicioDay = ViewBindings.findChildViewById(rootView, id);
      if (ivLogoInicioDay == null) {
        break missingId;
      }

      // This cast comes after seven lookups. A root that is not a FrameLayout throws
      // ClassCastException only if clHeader through ivLogoInicioDay were all found; otherwise the
      // missing-view error comes first.
      FrameLayout mainFrameLayout = (FrameLayout) rootView;

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.profile_pic;
      LottieAnimationView profilePic = ViewBindings.findChildViewById(rootView, id);
      if (profilePic == null) {
        break missingId;
      }

      id = R.id.swipeToRefresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      RecyclerView tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvIniciales;
      TextView tvIniciales = ViewBindings.findChildViewById(rootView, id);
      if (tvIniciales == null) {
        break missingId;
      }

      id = R.id.userPhoto;
      SimpleDraweeView userPhoto = ViewBindings.findChildViewById(rootView, id);
      if (userPhoto == null) {
        break missingId;
      }

      id = R.id.viewNotInternet;
      View viewNotInternet = ViewBindings.findChildViewById(rootView, id);
      if (viewNotInternet == null) {
        break missingId;
      }
      // Called only once the included view is known to be non-null; any exception from the nested
      // bind passes straight out.
      ItemNotInternetBinding binding_viewNotInternet = ItemNotInternetBinding.bind(viewNotInternet);

      return new FragmentInicioBinding((FrameLayout) rootView, clHeader, clHome, cvHeader,
          debugMode, ivBgImage, ivLogoInicio, ivLogoInicioDay, mainFrameLayout, pager, profilePic,
          swipeToRefresh, tabLayout, tvIniciales, userPhoto, binding_viewNotInternet);
    }
    // getResourceName gives the full name, such as package:id/pager when the pager lookup failed,
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
