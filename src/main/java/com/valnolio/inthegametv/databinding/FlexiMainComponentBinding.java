/*
 * View binding for the flexi_main_component layout. inflate creates the view tree and hands it to
 * bind, which locates the required renderer child and wraps the root. The viewModel and
 * lifecycleOwner fields start null and are for callers to set.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;
import com.valnolio.inthegametv.flexi.FlexiMainComponentViewModel;
import com.valnolio.inthegametv.flexi.FlexiRenderer;

/**
 * Binding for flexi_main_component: the renderer that draws the flexi, with the component's view
 * model and lifecycle owner.
 */
public final class FlexiMainComponentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexiRenderer renderer;

  @Nullable
  public FlexiMainComponentViewModel viewModel;

  @Nullable
  public LifecycleOwner lifecycleOwner;

  private FlexiMainComponentBinding(@NonNull FrameLayout rootView, @NonNull FlexiRenderer renderer) {
    this.rootView = rootView;
    this.renderer = renderer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlexiMainComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so parent supplies layout params without adding the view.
    // Adding happens below, and parent must then be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.flexi_main_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlexiMainComponentBinding bind(@NonNull View rootView) {
    int id = R.id.renderer;
    // Searches the root's descendants for the renderer id.
    FlexiRenderer renderer = ViewBindings.findChildViewById(rootView, id);
    // Fails at bind time with the missing view's resource name, so callers never receive a binding
    // with a null renderer.
    if (renderer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the layout's root to be a FrameLayout, otherwise a ClassCastException is
    // thrown.
    return new FlexiMainComponentBinding((FrameLayout) rootView, renderer);
  }
}
