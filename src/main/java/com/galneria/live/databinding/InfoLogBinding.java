/*
 * Holds typed references to the views of the info_log layout: a CoordinatorLayout root plus one
 * Button and twelve TextViews. Callers either inflate the layout through one of the two inflate
 * methods, both of which end in bind, or pass an already inflated root straight to bind. bind
 * looks up every child by id in a fixed order and builds the instance only when all thirteen are
 * found; otherwise it throws, naming the first id that was absent. After construction the
 * references never change.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class InfoLogBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view that bind received, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final TextView errorsHttp;

  @NonNull
  public final TextView logHttpErrors;

  @NonNull
  public final TextView prueba;

  @NonNull
  public final TextView titleApiKey;

  @NonNull
  public final TextView titleCache;

  @NonNull
  public final TextView titleCacheUrl;

  @NonNull
  public final TextView titleIm;

  @NonNull
  public final TextView valorPrueba;

  @NonNull
  public final TextView valueApiKey;

  @NonNull
  public final TextView valueCache;

  @NonNull
  public final TextView valueCacheUrl;

  @NonNull
  public final TextView valueIm;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private InfoLogBinding(@NonNull CoordinatorLayout rootView, @NonNull Button btnClear,
      @NonNull TextView errorsHttp, @NonNull TextView logHttpErrors, @NonNull TextView prueba,
      @NonNull TextView titleApiKey, @NonNull TextView titleCache, @NonNull TextView titleCacheUrl,
      @NonNull TextView titleIm, @NonNull TextView valorPrueba, @NonNull TextView valueApiKey,
      @NonNull TextView valueCache, @NonNull TextView valueCacheUrl, @NonNull TextView valueIm) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.errorsHttp = errorsHttp;
    this.logHttpErrors = logHttpErrors;
    this.prueba = prueba;
    this.titleApiKey = titleApiKey;
    this.titleCache = titleCache;
    this.titleCacheUrl = titleCacheUrl;
    this.titleIm = titleIm;
    this.valorPrueba = valorPrueba;
    this.valueApiKey = valueApiKey;
    this.valueCache = valueCache;
    this.valueCacheUrl = valueCacheUrl;
    this.valueIm = valueIm;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attachment it would return the
    // parent rather than the new root, and bind needs the layout's own root. Passing parent still
    // lets it build layout parameters for that container.
    View root = inflater.inflate(R.layout.info_log, parent, false);
    // Attaching is done by hand after inflation, so parent must be non-null when attachToParent is
    // true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoLogBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be named in the error.
    int id;
    // A failed lookup breaks out of this block with id still holding the id it searched for, so
    // control skips the constructor and falls to the throw below. Lookups run in field order, so
    // if both prueba and valueIm are absent the message names prueba.
    missingId: {
      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.errorsHttp;
      TextView errorsHttp = ViewBindings.findChildViewById(rootView, id);
      if (errorsHttp == null) {
        break missingId;
      }

      id = R.id.logHttpErrors;
      TextView logHttpErrors = ViewBindings.findChildViewById(rootView, id);
      if (logHttpErrors == null) {
        break missingId;
      }

      id = R.id.prueba;
      TextView prueba = ViewBindings.findChildViewById(rootView, id);
      if (prueba == null) {
        break missingId;
      }

      id = R.id.titleApiKey;
      TextView titleApiKey = ViewBindings.findChildViewById(rootView, id);
      if (titleApiKey == null) {
        break missingId;
      }

      id = R.id.titleCache;
      TextView titleCache = ViewBindings.findChildViewById(rootView, id);
      if (titleCache == null) {
        break missingId;
      }

      id = R.id.titleCacheUrl;
      TextView titleCacheUrl = ViewBindings.findChildViewById(rootView, id);
      if (titleCacheUrl == null) {
        break missingId;
      }

      id = R.id.titleIm;
      TextView titleIm = ViewBindings.findChildViewById(rootView, id);
      if (titleIm == null) {
        break missingId;
      }

      id = R.id.valorPrueba;
      TextView valorPrueba = ViewBindings.findChildViewById(rootView, id);
      if (valorPrueba == null) {
        break missingId;
      }

      id = R.id.valueApiKey;
      TextView valueApiKey = ViewBindings.findChildViewById(rootView, id);
      if (valueApiKey == null) {
        break missingId;
      }

      id = R.id.valueCache;
      TextView valueCache = ViewBindings.findChildViewById(rootView, id);
      if (valueCache == null) {
        break missingId;
      }

      id = R.id.valueCacheUrl;
      TextView valueCacheUrl = ViewBindings.findChildViewById(rootView, id);
      if (valueCacheUrl == null) {
        break missingId;
      }

      id = R.id.valueIm;
      TextView valueIm = ViewBindings.findChildViewById(rootView, id);
      if (valueIm == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout, even when every
      // child was found.
      return new InfoLogBinding((CoordinatorLayout) rootView, btnClear, errorsHttp, logHttpErrors,
          prueba, titleApiKey, titleCache, titleCacheUrl, titleIm, valorPrueba, valueApiKey,
          valueCache, valueCacheUrl, valueIm);
    }
    // Reached only through a break; getResourceName turns the int id into its full resource name
    // for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
