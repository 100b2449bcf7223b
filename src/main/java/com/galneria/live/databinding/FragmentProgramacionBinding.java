/*
 * Gives typed access to the fragment_programacion layout: a FrameLayout container and a
 * RecyclerView lista inside a ConstraintLayout root. bind looks up the two children by id and
 * stores the root itself as continerEpg; the inflate overloads inflate the layout and defer to
 * bind.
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

public final class FragmentProgramacionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Not looked up: bind stores the root here, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout continerEpg;

  @NonNull
  public final RecyclerView lista;

  private FragmentProgramacionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout container, @NonNull ConstraintLayout continerEpg,
      @NonNull RecyclerView lista) {
    this.rootView = rootView;
    this.container = container;
    this.continerEpg = continerEpg;
    this.lista = lista;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgramacionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgramacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root rather than parent; attaching, which
    // needs a non-null parent, is done by addView below.
    View root = inflater.inflate(R.layout.fragment_programacion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgramacionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id set for the error message.
    int id;
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast happens after the container lookup, so if container is missing the reported error
      // is the missing id, even when the root is not a ConstraintLayout.
      ConstraintLayout continerEpg = (ConstraintLayout) rootView;

      id = R.id.lista;
      RecyclerView lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      return new FragmentProgramacionBinding((ConstraintLayout) rootView, container, continerEpg,
          lista);
    }
    // Builds the message from the full resource name of whichever id failed, container or lista.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
