/*
 * Binds a screen layout made up of a frame container, a RecyclerView and an included
 * loading-placeholder layout, all under a ConstraintLayout root. The included part gets its own
 * binding: bind finds its view, then passes it to ItemHomeShimmerBinding.bind and stores the
 * result. inflate creates the tree and hands the root to bind. bind checks the three children in
 * order and throws for the first one it cannot find. The root is also exposed again as
 * mainConstraint.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final RecyclerView lista;

  /**
   * This holds a nested binding object, not a plain view. Its own fields reach the views inside
   * the included layout.
   */
  @NonNull
  public final ItemHomeShimmerBinding loadingShimmer;

  /**
   * Set to the same object as the root, so mainConstraint and getRoot() are interchangeable.
   */
  @NonNull
  public final ConstraintLayout mainConstraint;

  private ListBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout container,
      @NonNull RecyclerView lista, @NonNull ItemHomeShimmerBinding loadingShimmer,
      @NonNull ConstraintLayout mainConstraint) {
    this.rootView = rootView;
    this.container = container;
    this.lista = lista;
    this.loadingShimmer = loadingShimmer;
    this.mainConstraint = mainConstraint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to the flag check below, so bind always receives the list layout's own
    // root.
    View root = inflater.inflate(R.layout.list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.lista;
      RecyclerView lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      id = R.id.loadingShimmer;
      // The included layout is found as a plain View first. A null result stops here with
      // loadingShimmer's name, before the nested bind is tried.
      View loadingShimmer = ViewBindings.findChildViewById(rootView, id);
      if (loadingShimmer == null) {
        break missingId;
      }
      // Any exception from the nested bind passes straight out of this method, since nothing here
      // catches it.
      ItemHomeShimmerBinding binding_loadingShimmer = ItemHomeShimmerBinding.bind(loadingShimmer);

      // The cast comes after every lookup. A root that is not a ConstraintLayout therefore throws
      // ClassCastException only once all children were found.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      return new ListBinding((ConstraintLayout) rootView, container, lista, binding_loadingShimmer,
          mainConstraint);
    }
    // Only the ids checked in this method reach this message. Missing views inside the included
    // layout are left to the nested bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
