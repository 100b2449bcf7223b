/*
 * Inflates the activity_apps_tva layout and keeps typed references to its root ConstraintLayout
 * and to fourteen child views found by id. inflate creates the view tree and passes it to bind;
 * callers can also call bind directly on a tree they already have. bind looks up every view and
 * either returns a binding whose fields are all non-null or throws, naming the first id it could
 * not find. getRoot exposes the root of the tree.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ActivityAppsTvaBinding implements ViewBinding {
  /**
   * Root of the bound tree, reachable from outside only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout appDos;

  @NonNull
  public final ConstraintLayout appTres;

  @NonNull
  public final ConstraintLayout appUno;

  @NonNull
  public final Button helpAppBackButton;

  @NonNull
  public final ConstraintLayout helpAppBar;

  @NonNull
  public final CardView helpAppIconDos;

  @NonNull
  public final CardView helpAppIconTres;

  @NonNull
  public final CardView helpAppIconUno;

  @NonNull
  public final ConstraintLayout helpLayout;

  @NonNull
  public final TextView helpRelated;

  @NonNull
  public final TextView helpTitleAppDos;

  @NonNull
  public final TextView helpTitleAppTres;

  @NonNull
  public final TextView helpTitleAppUno;

  @NonNull
  public final TextView helpTitulo;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field of a constructed
   * binding is null.
   */
  private ActivityAppsTvaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout appDos, @NonNull ConstraintLayout appTres,
      @NonNull ConstraintLayout appUno, @NonNull Button helpAppBackButton,
      @NonNull ConstraintLayout helpAppBar, @NonNull CardView helpAppIconDos,
      @NonNull CardView helpAppIconTres, @NonNull CardView helpAppIconUno,
      @NonNull ConstraintLayout helpLayout, @NonNull TextView helpRelated,
      @NonNull TextView helpTitleAppDos, @NonNull TextView helpTitleAppTres,
      @NonNull TextView helpTitleAppUno, @NonNull TextView helpTitulo) {
    this.rootView = rootView;
    this.appDos = appDos;
    this.appTres = appTres;
    this.appUno = appUno;
    this.helpAppBackButton = helpAppBackButton;
    this.helpAppBar = helpAppBar;
    this.helpAppIconDos = helpAppIconDos;
    this.helpAppIconTres = helpAppIconTres;
    this.helpAppIconUno = helpAppIconUno;
    this.helpLayout = helpLayout;
    this.helpRelated = helpRelated;
    this.helpTitleAppDos = helpTitleAppDos;
    this.helpTitleAppTres = helpTitleAppTres;
    this.helpTitleAppUno = helpTitleAppUno;
    this.helpTitulo = helpTitulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppsTvaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppsTvaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are made for it; attachment happens in
    // the next step and only on request. When attachToParent is true, parent must be non-null,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.activity_apps_tva, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppsTvaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step assigns id before its lookup, so when a lookup returns null, id names exactly that
    // view. Lookups run in field order: if both help_app_bar and help_titulo are missing, the
    // error names help_app_bar.
    missingId: {
      id = R.id.app_dos;
      ConstraintLayout appDos = ViewBindings.findChildViewById(rootView, id);
      if (appDos == null) {
        break missingId;
      }

      id = R.id.app_tres;
      ConstraintLayout appTres = ViewBindings.findChildViewById(rootView, id);
      if (appTres == null) {
        break missingId;
      }

      id = R.id.app_uno;
      ConstraintLayout appUno = ViewBindings.findChildViewById(rootView, id);
      if (appUno == null) {
        break missingId;
      }

      id = R.id.help_app_back_button;
      Button helpAppBackButton = ViewBindings.findChildViewById(rootView, id);
      if (helpAppBackButton == null) {
        break missingId;
      }

      id = R.id.help_app_bar;
      ConstraintLayout helpAppBar = ViewBindings.findChildViewById(rootView, id);
      if (helpAppBar == null) {
        break missingId;
      }

      id = R.id.help_app_icon_dos;
      CardView helpAppIconDos = ViewBindings.findChildViewById(rootView, id);
      if (helpAppIconDos == null) {
        break missingId;
      }

      id = R.id.help_app_icon_tres;
      CardView helpAppIconTres = ViewBindings.findChildViewById(rootView, id);
      if (helpAppIconTres == null) {
        break missingId;
      }

      id = R.id.help_app_icon_uno;
      CardView helpAppIconUno = ViewBindings.findChildViewById(rootView, id);
      if (helpAppIconUno == null) {
        break missingId;
      }

      id = R.id.help_layout;
      ConstraintLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = R.id.help_related;
      TextView helpRelated = ViewBindings.findChildViewById(rootView, id);
      if (helpRelated == null) {
        break missingId;
      }

      id = R.id.help_title_app_dos;
      TextView helpTitleAppDos = ViewBindings.findChildViewById(rootView, id);
      if (helpTitleAppDos == null) {
        break missingId;
      }

      id = R.id.help_title_app_tres;
      TextView helpTitleAppTres = ViewBindings.findChildViewById(rootView, id);
      if (helpTitleAppTres == null) {
        break missingId;
      }

      id = R.id.help_title_app_uno;
      TextView helpTitleAppUno = ViewBindings.findChildViewById(rootView, id);
      if (helpTitleAppUno == null) {
        break missingId;
      }

      id = R.id.help_titulo;
      TextView helpTitulo = ViewBindings.findChildViewById(rootView, id);
      if (helpTitulo == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups have succeeded. The root must itself be a
      // ConstraintLayout, or this cast throws.
      return new ActivityAppsTvaBinding((ConstraintLayout) rootView, appDos, appTres, appUno,
          helpAppBackButton, helpAppBar, helpAppIconDos, helpAppIconTres, helpAppIconUno,
          helpLayout, helpRelated, helpTitleAppDos, helpTitleAppTres, helpTitleAppUno, helpTitulo);
    }
    // Turns the numeric id recorded at the failed lookup into its resource name, of the form
    // package:id/help_related, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here at once instead of producing a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
