/*
 * Binds a live-item layout made of two cards, a title text and a video view. It exposes them as
 * typed fields next to the ConstraintLayout root. inflate creates the tree and hands the root to
 * bind. bind finds the four children below the root, in order, and throws naming the first missing
 * one. All references are fixed at construction, and the binding manages no playback or other
 * state.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;

public final class ItemVivoAcaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView acaCvContainer1;

  @NonNull
  public final CardView acaCvContainer2;

  @NonNull
  public final TextView acaTvTitle;

  @NonNull
  public final VideoView acaVView;

  /**
   * Only bind calls this constructor, so every field is already known to be non-null when it is
   * assigned.
   */
  private ItemVivoAcaBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView acaCvContainer1, @NonNull CardView acaCvContainer2,
      @NonNull TextView acaTvTitle, @NonNull VideoView acaVView) {
    this.rootView = rootView;
    this.acaCvContainer1 = acaCvContainer1;
    this.acaCvContainer2 = acaCvContainer2;
    this.acaTvTitle = acaTvTitle;
    this.acaVView = acaVView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVivoAcaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVivoAcaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes layout parameters at this point. Attachment waits for the
    // flag check so the returned binding wraps the item root, not the parent.
    View root = inflater.inflate(R.layout.item_vivo_aca, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVivoAcaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in `id` for the error below.
    int id;
    missingId: {
      id = R.id.acaCvContainer1;
      CardView acaCvContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (acaCvContainer1 == null) {
        break missingId;
      }

      id = R.id.acaCvContainer2;
      CardView acaCvContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (acaCvContainer2 == null) {
        break missingId;
      }

      id = R.id.acaTvTitle;
      TextView acaTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (acaTvTitle == null) {
        break missingId;
      }

      id = R.id.acaVView;
      // The VideoView is checked last. A layout missing only this view still passes the three
      // earlier lookups and then fails with acaVView's name in the message.
      VideoView acaVView = ViewBindings.findChildViewById(rootView, id);
      if (acaVView == null) {
        break missingId;
      }

      // The cast of rootView is unchecked. A non-ConstraintLayout root throws ClassCastException
      // rather than reaching the error path.
      return new ItemVivoAcaBinding((ConstraintLayout) rootView, acaCvContainer1, acaCvContainer2,
          acaTvTitle, acaVView);
    }
    // Converts the numeric id left by the break into its package:type/entry form for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
