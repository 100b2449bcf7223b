/*
 * Binds the reelsv2_custom_controller layout, a FrameLayout root, to typed fields for its
 * children: a media3 DefaultTimeBar, a bottom gradient View, a LinearLayout content overlay,
 * title, date and description TextViews, a FlexboxLayout for tags and a thumbnail ImageView.
 * Inflating through either overload and calling bind directly produce the same kind of object,
 * once bind has found every required child by id. Fields are final and set once, so a binding
 * reflects the views present when bind ran. A child replaced in the hierarchy afterwards is not
 * picked up.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

public final class Reelsv2CustomControllerBinding implements ViewBinding {
  /**
   * Same FrameLayout as reelsControllerRoot; kept so getRoot returns the root with its FrameLayout
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final View reelsBottomGradient;

  @NonNull
  public final LinearLayout reelsContentOverlay;

  @NonNull
  public final FrameLayout reelsControllerRoot;

  @NonNull
  public final TextView reelsDate;

  @NonNull
  public final TextView reelsDescription;

  @NonNull
  public final FlexboxLayout reelsTagsContainer;

  @NonNull
  public final TextView reelsTitle;

  @NonNull
  public final ImageView thumbnailView;

  private Reelsv2CustomControllerBinding(@NonNull FrameLayout rootView,
      @NonNull DefaultTimeBar exoProgress, @NonNull View reelsBottomGradient,
      @NonNull LinearLayout reelsContentOverlay, @NonNull FrameLayout reelsControllerRoot,
      @NonNull TextView reelsDate, @NonNull TextView reelsDescription,
      @NonNull FlexboxLayout reelsTagsContainer, @NonNull TextView reelsTitle,
      @NonNull ImageView thumbnailView) {
    this.rootView = rootView;
    this.exoProgress = exoProgress;
    this.reelsBottomGradient = reelsBottomGradient;
    this.reelsContentOverlay = reelsContentOverlay;
    this.reelsControllerRoot = reelsControllerRoot;
    this.reelsDate = reelsDate;
    this.reelsDescription = reelsDescription;
    this.reelsTagsContainer = reelsTagsContainer;
    this.reelsTitle = reelsTitle;
    this.thumbnailView = thumbnailView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Reelsv2CustomControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Reelsv2CustomControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout params; attaching happens below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.reelsv2_custom_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Reelsv2CustomControllerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below and stop at the first null, leaving id on that entry. If
    // reels_date and thumbnail_view were both absent, only reels_date would be reported.
    missingId: {
      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.reels_bottom_gradient;
      View reelsBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (reelsBottomGradient == null) {
        break missingId;
      }

      id = R.id.reels_content_overlay;
      LinearLayout reelsContentOverlay = ViewBindings.findChildViewById(rootView, id);
      if (reelsContentOverlay == null) {
        break missingId;
      }

      // The controller root is the bound view itself, so it is taken by cast rather than lookup.
      // It is the same object passed as rootView to the constructor.
      FrameLayout reelsControllerRoot = (FrameLayout) rootView;

      id = R.id.reels_date;
      TextView reelsDate = ViewBindings.findChildViewById(rootView, id);
      if (reelsDate == null) {
        break missingId;
      }

      id = R.id.reels_description;
      TextView reelsDescription = ViewBindings.findChildViewById(rootView, id);
      if (reelsDescription == null) {
        break missingId;
      }

      id = R.id.reels_tags_container;
      // findChildViewById returns its result under the declared type, so a layout declaring
      // reels_tags_container as another view class fails this assignment with ClassCastException
      // rather than giving null.
      FlexboxLayout reelsTagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (reelsTagsContainer == null) {
        break missingId;
      }

      id = R.id.reels_title;
      TextView reelsTitle = ViewBindings.findChildViewById(rootView, id);
      if (reelsTitle == null) {
        break missingId;
      }

      id = R.id.thumbnail_view;
      ImageView thumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailView == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, with rootView and reelsControllerRoot being the
      // same FrameLayout.
      return new Reelsv2CustomControllerBinding((FrameLayout) rootView, exoProgress,
          reelsBottomGradient, reelsContentOverlay, reelsControllerRoot, reelsDate, reelsDescription,
          reelsTagsContainer, reelsTitle, thumbnailView);
    }
    // Reached only through a break, when id holds the first child that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
