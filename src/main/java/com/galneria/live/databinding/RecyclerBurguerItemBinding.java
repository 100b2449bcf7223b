/*
 * Wraps a one-line list-row layout, exposing its single text view as a typed field beside the
 * ConstraintLayout root. inflate creates the row and passes its root to bind. bind requires the
 * title child and throws, naming it, when the child is absent.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class RecyclerBurguerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  /**
   * Private, so only bind creates instances, and only after title was found.
   */
  private RecyclerBurguerItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBurguerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the row keeps no container layout parameters until a parent adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerBurguerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is applied after inflation so that bind gets the row root, not the parent.
    View root = inflater.inflate(R.layout.recycler_burguer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBurguerItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      id = R.id.title;
      // This is the only lookup, so any failure here always reports the title id.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast is unchecked. A root of another type throws ClassCastException.
      return new RecyclerBurguerItemBinding((ConstraintLayout) rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
