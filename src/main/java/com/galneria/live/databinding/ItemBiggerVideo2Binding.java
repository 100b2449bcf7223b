/*
 * Binds the item_bigger_video_2 layout: a ConstraintLayout root with four children found by id,
 * namely a nested ConstraintLayout, a SimpleDraweeView, a CardView and a TextView. Both inflate
 * methods inflate without attaching and then call bind, which returns a binding only when all four
 * lookups succeed. Here contendor is a separate child with its own id, not the root.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class ItemBiggerVideo2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contendor;

  @NonNull
  public final SimpleDraweeView gif;

  @NonNull
  public final CardView itemCv2;

  @NonNull
  public final TextView titulo;

  private ItemBiggerVideo2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contendor, @NonNull SimpleDraweeView gif,
      @NonNull CardView itemCv2, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.contendor = contendor;
    this.gif = gif;
    this.itemCv2 = itemCv2;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBiggerVideo2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBiggerVideo2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root, which bind expects; addView then attaches it,
    // so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_bigger_video_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBiggerVideo2Binding bind(@NonNull View rootView) {
    // The id of each lookup is kept so a missing view can be named in the error.
    int id;
    // Lookups go contendor, gif, itemCv2, titulo; the first that returns null breaks out with its
    // id still in id, so only that one is named in the error.
    missingId: {
      id = R.id.contendor;
      ConstraintLayout contendor = ViewBindings.findChildViewById(rootView, id);
      if (contendor == null) {
        break missingId;
      }

      id = R.id.gif;
      SimpleDraweeView gif = ViewBindings.findChildViewById(rootView, id);
      if (gif == null) {
        break missingId;
      }

      id = R.id.itemCv2;
      CardView itemCv2 = ViewBindings.findChildViewById(rootView, id);
      if (itemCv2 == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws even though all children
      // were found.
      return new ItemBiggerVideo2Binding((ConstraintLayout) rootView, contendor, gif, itemCv2,
          titulo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
