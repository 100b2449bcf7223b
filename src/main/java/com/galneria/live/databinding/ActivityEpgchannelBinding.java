/*
 * Inflates activity_epgchannel and binds its app bar, day TabLayout, CustomViewPager, separator,
 * title label and toolbar by id; the root itself serves as mainConstraintEpg. inflate builds the
 * tree and passes it to bind. bind either returns a binding whose fields are all non-null or
 * throws, naming the first view it could not find.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.galneria.live.adapters.CustomViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class ActivityEpgchannelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TabLayout daysRecyclerTab;

  @NonNull
  public final ConstraintLayout mainConstraintEpg;

  @NonNull
  public final CustomViewPager pagerEpg;

  /**
   * Typed as plain View, so any view class under the separator id satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final Toolbar toolbar;

  private ActivityEpgchannelBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TabLayout daysRecyclerTab,
      @NonNull ConstraintLayout mainConstraintEpg, @NonNull CustomViewPager pagerEpg,
      @NonNull View separator, @NonNull TextView titleLabel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.daysRecyclerTab = daysRecyclerTab;
    this.mainConstraintEpg = mainConstraintEpg;
    this.pagerEpg = pagerEpg;
    this.separator = separator;
    this.titleLabel = titleLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEpgchannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEpgchannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for layout params but not attached. The attachment below needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_epgchannel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEpgchannelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, from appBarLayout to toolbar. For example, if only separator and
    // toolbar are missing, id holds the separator id when the block is left.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.daysRecycler_tab;
      TabLayout daysRecyclerTab = ViewBindings.findChildViewById(rootView, id);
      if (daysRecyclerTab == null) {
        break missingId;
      }

      // The root is itself mainConstraintEpg, so no lookup is done and id still holds the
      // daysRecycler_tab value; that lookup has already succeeded, so the stale id is never
      // reported.
      ConstraintLayout mainConstraintEpg = (ConstraintLayout) rootView;

      id = R.id.pager_epg;
      // findChildViewById is generic, so the assignment casts the found view to CustomViewPager. A
      // view of another class under this id throws ClassCastException rather than returning null.
      CustomViewPager pagerEpg = ViewBindings.findChildViewById(rootView, id);
      if (pagerEpg == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root cast throws if the layout's root is
      // not a ConstraintLayout.
      return new ActivityEpgchannelBinding((ConstraintLayout) rootView, appBarLayout,
          daysRecyclerTab, mainConstraintEpg, pagerEpg, separator, titleLabel, toolbar);
    }
    // Converts the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
