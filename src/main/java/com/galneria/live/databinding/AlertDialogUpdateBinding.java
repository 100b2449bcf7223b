/*
 * Binds the alert_dialog_update layout: two buttons, three nested layouts, a logo and two text
 * views, all under a ConstraintLayout root. inflate builds the tree and passes the root to bind.
 * bind looks up eight children in order and throws a NullPointerException naming the first one it
 * cannot find. The root also fills layoutDialogContainer, so two fields refer to the same object.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class AlertDialogUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnActualizar;

  @NonNull
  public final Button btnDespues;

  @NonNull
  public final ConstraintLayout layout1;

  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final ConstraintLayout layout3;

  /**
   * Refers to the same view as rootView; bind assigns both from the root.
   */
  @NonNull
  public final ConstraintLayout layoutDialogContainer;

  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView textTitle;

  /**
   * rootView and layoutDialogContainer receive the same object from bind.
   */
  private AlertDialogUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnActualizar, @NonNull Button btnDespues, @NonNull ConstraintLayout layout1,
      @NonNull ConstraintLayout layout2, @NonNull ConstraintLayout layout3,
      @NonNull ConstraintLayout layoutDialogContainer, @NonNull AppCompatImageView logo,
      @NonNull TextView text, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnActualizar = btnActualizar;
    this.btnDespues = btnDespues;
    this.layout1 = layout1;
    this.layout2 = layout2;
    this.layout3 = layout3;
    this.layoutDialogContainer = layoutDialogContainer;
    this.logo = logo;
    this.text = text;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the dialog view is created free-standing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the dialog's own root, which bind
    // needs.
    View root = inflater.inflate(R.layout.alert_dialog_update, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogUpdateBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each id is assigned before its lookup, so a break leaves the id that was not found.
    missingId: {
      id = R.id.btn_actualizar;
      Button btnActualizar = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizar == null) {
        break missingId;
      }

      id = R.id.btn_despues;
      Button btnDespues = ViewBindings.findChildViewById(rootView, id);
      if (btnDespues == null) {
        break missingId;
      }

      id = R.id.layout_1;
      ConstraintLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = R.id.layout_2;
      ConstraintLayout layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }

      id = R.id.layout_3;
      ConstraintLayout layout3 = ViewBindings.findChildViewById(rootView, id);
      if (layout3 == null) {
        break missingId;
      }

      // The container is the root itself, so it is taken by casting instead of a child lookup. id
      // is not changed, since nothing here can fail except the cast, which throws
      // ClassCastException.
      ConstraintLayout layoutDialogContainer = (ConstraintLayout) rootView;

      id = R.id.logo;
      AppCompatImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The root is passed twice, as rootView and as
      // layoutDialogContainer.
      return new AlertDialogUpdateBinding((ConstraintLayout) rootView, btnActualizar, btnDespues,
          layout1, layout2, layout3, layoutDialogContainer, logo, text, textTitle);
    }
    // For example, a missing text view leaves id at R.id.text, and the message carries its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
