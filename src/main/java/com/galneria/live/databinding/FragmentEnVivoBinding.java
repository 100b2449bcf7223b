/*
 * Holds typed references to the views of the fragment_en_vivo layout so callers reach them through
 * final fields instead of repeated id lookups. Both inflate overloads inflate the layout and pass
 * its root to bind. bind finds each required child by id, reuses the root itself as
 * envivoContainer and wraps the included no-internet view in a nested ItemNotInternetBinding. The
 * private constructor only stores what bind found, so an instance is always complete, and a
 * missing child makes bind throw.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class FragmentEnVivoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView channelsRecycler;

  /**
   * Not looked up by id: bind assigns the root view itself, so anything done to this container is
   * done to the view getRoot returns.
   */
  @NonNull
  public final ConstraintLayout envivoContainer;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imagePlay;

  @NonNull
  public final FrameLayout mainFrameLayout;

  @NonNull
  public final ContentLoadingProgressBar progressBarEV;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  @NonNull
  public final ConstraintLayout videoBanner;

  @NonNull
  public final FrameLayout videoFragmentContainer;

  /**
   * A nested binding rather than a view, because bind wraps the view found under this id in
   * ItemNotInternetBinding; reach its children through that binding's fields.
   */
  @NonNull
  public final ItemNotInternetBinding viewNotInternet;

  @NonNull
  public final CardView vivoCvChannels;

  private FragmentEnVivoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView channelsRecycler, @NonNull ConstraintLayout envivoContainer,
      @NonNull Guideline guideline, @NonNull ImageView imagePlay,
      @NonNull FrameLayout mainFrameLayout, @NonNull ContentLoadingProgressBar progressBarEV,
      @NonNull SwipeRefreshLayout swipeToRefresh, @NonNull ConstraintLayout videoBanner,
      @NonNull FrameLayout videoFragmentContainer, @NonNull ItemNotInternetBinding viewNotInternet,
      @NonNull CardView vivoCvChannels) {
    this.rootView = rootView;
    this.channelsRecycler = channelsRecycler;
    this.envivoContainer = envivoContainer;
    this.guideline = guideline;
    this.imagePlay = imagePlay;
    this.mainFrameLayout = mainFrameLayout;
    this.progressBarEV = progressBarEV;
    this.swipeToRefresh = swipeToRefresh;
    this.videoBanner = videoBanner;
    this.videoFragmentContainer = videoFragmentContainer;
    this.viewNotInternet = viewNotInternet;
    this.vivoCvChannels = vivoCvChannels;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnVivoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnVivoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false so the inflater returns the layout root, not parent, while
    // still using parent to build the root's layout params; attaching happens by hand below.
    View root = inflater.inflate(R.layout.fragment_en_vivo, parent, false);
    // Requires a non-null parent whenever attachToParent is true; with a null parent, addView is
    // called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnVivoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    // Lookups run in field order and stop at the first miss, so if both guideline and imagePlay
    // are absent only guideline is reported.
    missingId: {
      id = R.id.channelsRecycler;
      RecyclerView channelsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (channelsRecycler == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a ConstraintLayout fails
      // here with ClassCastException once channelsRecycler has been found.
      ConstraintLayout envivoContainer = (ConstraintLayout) rootView;

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imagePlay;
      ImageView imagePlay = ViewBindings.findChildViewById(rootView, id);
      if (imagePlay == null) {
        break missingId;
      }

      id = R.id.mainFrameLayout;
      FrameLayout mainFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainFrameLayout == null) {
        break missingId;
      }

      id = R.id.progressBarEV;
      ContentLoadingProgressBar progressBarEV = ViewBindings.findChildViewById(rootView, id);
      if (progressBarEV == null) {
        break missingId;
      }

      id = R.id.swipeToRefresh;
      SwipeRefreshLayout swipeToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.video_banner;
      ConstraintLayout videoBanner = ViewBindings.findChildViewById(rootView, id);
      if (videoBanner == null) {
        break missingId;
      }

      id = R.id.videoFragmentContainer;
      FrameLayout videoFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoFragmentContainer == null) {
        break missingId;
      }

      id = R.id.viewNotInternet;
      View viewNotInternet = ViewBindings.findChildViewById(rootView, id);
      if (viewNotInternet == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind never receives null; nothing here
      // catches what it throws.
      ItemNotInternetBinding binding_viewNotInternet = ItemNotInternetBinding.bind(viewNotInternet);

      id = R.id.vivoCvChannels;
      CardView vivoCvChannels = ViewBindings.findChildViewById(rootView, id);
      if (vivoCvChannels == null) {
        break missingId;
      }

      return new FragmentEnVivoBinding((ConstraintLayout) rootView, channelsRecycler, envivoContainer,
          guideline, imagePlay, mainFrameLayout, progressBarEV, swipeToRefresh, videoBanner,
          videoFragmentContainer, binding_viewNotInternet, vivoCvChannels);
    }
    // Converts the last assigned id into its full resource name, such as package:id/guideline when
    // the guideline lookup failed, so the message names the layout id instead of a raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
