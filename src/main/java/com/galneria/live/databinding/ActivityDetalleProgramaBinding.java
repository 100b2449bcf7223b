/*
 * Inflates activity_detalle_programa and binds its RecyclerView list, title label and toolbar by
 * id; the root itself serves as mainConstraint. inflate only inflates the layout and passes the
 * root to bind. bind throws, naming the first required view that is missing.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ActivityDetalleProgramaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView lista;

  @NonNull
  public final ConstraintLayout mainConstraint;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final Toolbar toolbar;

  private ActivityDetalleProgramaBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView lista, @NonNull ConstraintLayout mainConstraint,
      @NonNull TextView titleLabel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.lista = lista;
    this.mainConstraint = mainConstraint;
    this.titleLabel = titleLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetalleProgramaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetalleProgramaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is attached below only when asked, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_detalle_programa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetalleProgramaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, starting with lista, so the reported id is always the earliest
    // missing view.
    missingId: {
      id = R.id.lista;
      RecyclerView lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      // mainConstraint is the root view itself, so no lookup is done and id is left unchanged. The
      // cast throws if the layout's root is not a ConstraintLayout.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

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

      // The root appears twice: as the private root behind getRoot and as the public
      // mainConstraint field.
      return new ActivityDetalleProgramaBinding((ConstraintLayout) rootView, lista, mainConstraint,
          titleLabel, toolbar);
    }
    // Resource name of the id recorded at the lookup that returned null, used in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
