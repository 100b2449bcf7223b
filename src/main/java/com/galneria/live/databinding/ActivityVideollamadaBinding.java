/*
 * Declares the views of the activity_videollamada layout for data binding, as fields that a
 * subclass fills through the protected constructor. The static inflate and bind methods delegate
 * to ViewDataBinding, which builds the concrete subclass tied to this layout id. Overloads without
 * a component argument pass DataBindingUtil.getDefaultComponent(), so both paths end in the same
 * two ViewDataBinding helpers.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galneria.live.R;

public abstract class ActivityVideollamadaBinding extends ViewDataBinding {
  @NonNull
  public final View background;

  @NonNull
  public final ImageView callButton;

  @NonNull
  public final ImageView callClickBtnoriginal;

  @NonNull
  public final FrameLayout cameraPreview;

  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final ImageView endButton;

  @NonNull
  public final Guideline guidelineH;

  @NonNull
  public final Guideline guidelineV;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final TextView textVideocall;

  @NonNull
  public final TextView title;

  @NonNull
  public final VideoView videocallContainer;

  @NonNull
  public final FrameLayout videocallContainerNativo;

  /**
   * Subclasses pass the views in exactly this parameter order. _localFieldCount is the number of
   * observable fields the base class tracks.
   */
  protected ActivityVideollamadaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View background, ImageView callButton, ImageView callClickBtnoriginal,
      FrameLayout cameraPreview, ConstraintLayout constraintContainer, ImageView endButton,
      Guideline guidelineH, Guideline guidelineV, ContentLoadingProgressBar progressBar,
      TextView textVideocall, TextView title, VideoView videocallContainer,
      FrameLayout videocallContainerNativo) {
    // The base class keeps the binding component and the root view before the view fields are
    // assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.callButton = callButton;
    this.callClickBtnoriginal = callClickBtnoriginal;
    this.cameraPreview = cameraPreview;
    this.constraintContainer = constraintContainer;
    this.endButton = endButton;
    this.guidelineH = guidelineH;
    this.guidelineV = guidelineV;
    this.progressBar = progressBar;
    this.textVideocall = textVideocall;
    this.title = title;
    this.videocallContainer = videocallContainer;
    this.videocallContainerNativo = videocallContainerNativo;
  }

  @NonNull
  public static ActivityVideollamadaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the default component so callers need not pass one.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideollamadaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Unlike the ViewBinding classes, attachToParent goes straight to inflateInternal. The type
    // argument fixes the return type to this class.
    return ViewDataBinding.<ActivityVideollamadaBinding>inflateInternal(inflater, R.layout.activity_videollamada, parent, attachToParent, component);
  }

  @NonNull
  public static ActivityVideollamadaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideollamadaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the returned root stands alone.
    return ViewDataBinding.<ActivityVideollamadaBinding>inflateInternal(inflater, R.layout.activity_videollamada, null, false, component);
  }

  @NonNull
  public static ActivityVideollamadaBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideollamadaBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding's static bind uses the layout id to choose the concrete class. The cast
    // holds because that class extends this one.
    return (ActivityVideollamadaBinding)bind(component, view, R.layout.activity_videollamada);
  }
}
