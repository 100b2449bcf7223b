/*
 * Binds the item_slides_adapter layout to typed fields: a NestedScroll, two ImageViews, a
 * RecyclerView and a TabLayout under a ConstraintLayout root. bind looks up the five children in
 * order and throws on the first one missing. The root is cast only when the binding is built. The
 * inflate overloads create the view tree and hand it to bind, so every instance has all fields
 * set.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.galneria.live.comun.NestedScroll;
import com.google.android.material.tabs.TabLayout;

public final class ItemSlidesAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Its type comes from the app's own comun package; bind finds it by the ID nested_scroll.
   */
  @NonNull
  public final NestedScroll nestedScroll;

  @NonNull
  public final ImageView next;

  @NonNull
  public final ImageView prev;

  /**
   * Stored as found; nothing here sets its adapter or layout manager.
   */
  @NonNull
  public final RecyclerView slider;

  @NonNull
  public final TabLayout tabLayoutSlider;

  private ItemSlidesAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull NestedScroll nestedScroll, @NonNull ImageView next, @NonNull ImageView prev,
      @NonNull RecyclerView slider, @NonNull TabLayout tabLayoutSlider) {
    this.rootView = rootView;
    this.nestedScroll = nestedScroll;
    this.next = next;
    this.prev = prev;
    this.slider = slider;
    this.tabLayoutSlider = tabLayoutSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSlidesAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSlidesAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false. When attachToParent is true, the view is added below, which
    // throws if parent is null.
    View root = inflater.inflate(R.layout.item_slides_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSlidesAdapterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each lookup writes its ID to id before a possible break, so the message after the block
    // names the right view.
    missingId: {
      // The resource ID is nested_scroll, while the field is nestedScroll.
      id = R.id.nested_scroll;
      NestedScroll nestedScroll = ViewBindings.findChildViewById(rootView, id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.next;
      ImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.prev;
      ImageView prev = ViewBindings.findChildViewById(rootView, id);
      if (prev == null) {
        break missingId;
      }

      id = R.id.slider;
      RecyclerView slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      // The ID is tab_layout_slider; the lookup result is assigned to TabLayout without a check.
      id = R.id.tab_layout_slider;
      TabLayout tabLayoutSlider = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutSlider == null) {
        break missingId;
      }

      // Reached only after all five views are found. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ItemSlidesAdapterBinding((ConstraintLayout) rootView, nestedScroll, next, prev,
          slider, tabLayoutSlider);
    }
    // Only a break reaches this line. The ID is resolved to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
