/*
 * Gives typed access to the fragment_tutorial_gallery layout: a close icon, a Material TabLayout
 * and a ViewPager2 under a ConstraintLayout root. bind finds the three children by id in that
 * order, and the inflate overloads inflate the layout and pass its root to bind.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.galneria.live.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentTutorialGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeIcon;

  /**
   * A Material TabLayout found under the id splash; holding it here does not link it to viewPager,
   * so any such linking happens outside this class.
   */
  @NonNull
  public final TabLayout splash;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentTutorialGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeIcon, @NonNull TabLayout splash,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.splash = splash;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root; parent must be non-null only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_tutorial_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialGalleryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    missingId: {
      id = R.id.closeIcon;
      AppCompatImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.splash;
      TabLayout splash = ViewBindings.findChildViewById(rootView, id);
      if (splash == null) {
        break missingId;
      }

      // The id is view_pager; underscores in ids become camelCase field names.
      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast only after all three lookups pass, so a wrong root type shows up as
      // ClassCastException, not as a missing id.
      return new FragmentTutorialGalleryBinding((ConstraintLayout) rootView, closeIcon, splash,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
