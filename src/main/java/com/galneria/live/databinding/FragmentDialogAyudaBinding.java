/*
 * Binds the fragment_dialog_ayuda layout, a FrameLayout root holding thirty required children
 * (buttons, constraint and card containers, four Guidelines, images, a LinearLayout, a
 * LottieAnimationView, text views, a SimpleDraweeView and two plain Views), to public final
 * fields. Both inflate overloads end in bind. bind looks every id up below the root in a fixed
 * order and either builds the holder through the private constructor or throws for the first id it
 * cannot find. The holder keeps no state beyond these view references.
 */
package com.galneria.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galneria.live.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class FragmentDialogAyudaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnAppsTva;

  @NonNull
  public final AppCompatButton btnLogOut;

  @NonNull
  public final AppCompatButton btnLogOutDelete;

  /**
   * btnLogin is a TextView, not an AppCompatButton like the other btn fields, so button-specific
   * members need a cast.
   */
  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final AppCompatButton btnMyLog;

  @NonNull
  public final AppCompatButton btnPrivacy;

  @NonNull
  public final AppCompatButton btnRecomend;

  @NonNull
  public final AppCompatButton btnSendComment;

  @NonNull
  public final AppCompatButton btnUpdateApp;

  @NonNull
  public final ConstraintLayout clContainerHeader;

  @NonNull
  public final ConstraintLayout clContainerLogin;

  @NonNull
  public final ConstraintLayout clMainContainerLogin;

  @NonNull
  public final CardView cvContainerLogin;

  @NonNull
  public final CardView cvContainerMain;

  /**
   * The four Guidelines are ConstraintLayout helper views; binding them only gives typed access,
   * and bind still requires each to exist.
   */
  @NonNull
  public final Guideline glBottom;

  @NonNull
  public final Guideline glEnd;

  @NonNull
  public final Guideline glStart;

  @NonNull
  public final Guideline glTop;

  @NonNull
  public final ImageView ivBgImage;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivLogoLogin;

  @NonNull
  public final ImageView ivMoreOpt;

  @NonNull
  public final LinearLayout llContainerLogin;

  /**
   * The binding only exposes this view; it does not load, start or configure any animation.
   */
  @NonNull
  public final LottieAnimationView lottieLogin;

  @NonNull
  public final TextView tvIniciales;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final TextView tvVersionApp;

  /**
   * The holder exposes this image view without loading anything into it; that is left to callers.
   */
  @NonNull
  public final SimpleDraweeView userPhoto;

  /**
   * vHorizontal and vVertical are plain Views, so only View members are available on them without
   * a cast.
   */
  @NonNull
  public final View vHorizontal;

  @NonNull
  public final View vVertical;

  /**
   * Private: only bind calls this, after each argument has been found non-null, and the parameters
   * follow the same order as the lookups and the fields.
   */
  private FragmentDialogAyudaBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton btnAppsTva, @NonNull AppCompatButton btnLogOut,
      @NonNull AppCompatButton btnLogOutDelete, @NonNull TextView btnLogin,
      @NonNull AppCompatButton btnMyLog, @NonNull AppCompatButton btnPrivacy,
      @NonNull AppCompatButton btnRecomend, @NonNull AppCompatButton btnSendComment,
      @NonNull AppCompatButton btnUpdateApp, @NonNull ConstraintLayout clContainerHeader,
      @NonNull ConstraintLayout clContainerLogin, @NonNull ConstraintLayout clMainContainerLogin,
      @NonNull CardView cvContainerLogin, @NonNull CardView cvContainerMain,
      @NonNull Guideline glBottom, @NonNull Guideline glEnd, @NonNull Guideline glStart,
      @NonNull Guideline glTop, @NonNull ImageView ivBgImage, @NonNull ImageView ivClose,
      @NonNull ImageView ivLogoLogin, @NonNull ImageView ivMoreOpt,
      @NonNull LinearLayout llContainerLogin, @NonNull LottieAnimationView lottieLogin,
      @NonNull TextView tvIniciales, @NonNull TextView tvUsername, @NonNull TextView tvVersionApp,
      @NonNull SimpleDraweeView userPhoto, @NonNull View vHorizontal, @NonNull View vVertical) {
    this.rootView = rootView;
    this.btnAppsTva = btnAppsTva;
    this.btnLogOut = btnLogOut;
    this.btnLogOutDelete = btnLogOutDelete;
    this.btnLogin = btnLogin;
    this.btnMyLog = btnMyLog;
    this.btnPrivacy = btnPrivacy;
    this.btnRecomend = btnRecomend;
    this.btnSendComment = btnSendComment;
    this.btnUpdateApp = btnUpdateApp;
    this.clContainerHeader = clContainerHeader;
    this.clContainerLogin = clContainerLogin;
    this.clMainContainerLogin = clMainContainerLogin;
    this.cvContainerLogin = cvContainerLogin;
    this.cvContainerMain = cvContainerMain;
    this.glBottom = glBottom;
    this.glEnd = glEnd;
    this.glStart = glStart;
    this.glTop = glTop;
    this.ivBgImage = ivBgImage;
    this.ivClose = ivClose;
    this.ivLogoLogin = ivLogoLogin;
    this.ivMoreOpt = ivMoreOpt;
    this.llContainerLogin = llContainerLogin;
    this.lottieLogin = lottieLogin;
    this.tvIniciales = tvIniciales;
    this.tvUsername = tvUsername;
    this.tvVersionApp = tvVersionApp;
    this.userPhoto = userPhoto;
    this.vHorizontal = vHorizontal;
    this.vVertical = vVertical;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout passed to bind, so getRoot() and the inflated view are one
    // object.
    return rootView;
  }

  @NonNull
  public static FragmentDialogAyudaBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root is returned detached and its layout_
    // attributes have no parent to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogAyudaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the inflater returns the layout root, which bind
    // needs; parent is still used for layout params.
    View root = inflater.inflate(R.layout.fragment_dialog_ayuda, parent, false);
    if (attachToParent) {
      // Attached by hand only on request; parent must be non-null here or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogAyudaBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so the error can name it.
    int id;
    // Thirty lookups run in constructor order, each assigning id before searching, e.g. if
    // btnLogOut is found but btnLogOutDelete is absent, the block is left with id equal to
    // R.id.btnLogOutDelete.
    missingId: {
      id = R.id.btnAppsTva;
      // findChildViewById searches below rootView, not rootView itself; if a view with this id
      // exists but is of another class, assigning it here throws ClassCastException rather than
      // yielding null.
      AppCompatButton btnAppsTva = ViewBindings.findChildViewById(rootView, id);
      if (btnAppsTva == null) {
        break missingId;
      }

      id = R.id.btnLogOut;
      AppCompatButton btnLogOut = ViewBindings.findChildViewById(rootView, id);
      if (btnLogOut == null) {
        break missingId;
      }

      id = R.id.btnLogOutDelete;
      AppCompatButton btnLogOutDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnLogOutDelete == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      TextView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnMyLog;
      AppCompatButton btnMyLog = ViewBindings.findChildViewById(rootView, id);
      if (btnMyLog == null) {
        break missingId;
      }

      id = R.id.btnPrivacy;
      AppCompatButton btnPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacy == null) {
        break missingId;
      }

      id = R.id.btnRecomend;
      AppCompatButton btnRecomend = ViewBindings.findChildViewById(rootView, id);
      if (btnRecomend == null) {
        break missingId;
      }

      id = R.id.btnSendComment;
      AppCompatButton btnSendComment = ViewBindings.findChildViewById(rootView, id);
      if (btnSendComment == null) {
        break missingId;
      }

      id = R.id.btnUpdateApp;
      AppCompatButton btnUpdateApp = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateApp == null) {
        break missingId;
      }

      // Each direct child's whole subtree is searched, so a container nested inside another
      // container still matches.
      id = R.id.clContainerHeader;
      ConstraintLayout clContainerHeader = ViewBindings.findChildViewById(rootView, id);
      if (clContainerHeader == null) {
        break missingId;
      }

      id = R.id.clContainerLogin;
      ConstraintLayout clContainerLogin = ViewBindings.findChildViewById(rootView, id);
      if (clContainerLogin == null) {
        break missingId;
      }

      id = R.id.clMainContainerLogin;
      ConstraintLayout clMainContainerLogin = ViewBindings.findChildViewById(rootView, id);
      if (clMainContainerLogin == null) {
        break missingId;
      }

      id = R.id.cvContainerLogin;
      CardView cvContainerLogin = ViewBindings.findChildViewById(rootView, id);
      if (cvContainerLogin == null) {
        break missingId;
      }

      id = R.id.cvContainerMain;
      CardView cvContainerMain = ViewBindings.findChildViewById(rootView, id);
      if (cvContainerMain == null) {
        break missingId;
      }

      // Guidelines are checked like any other view, so a layout without glBottom fails here even
      // though a Guideline has no visible content.
      id = R.id.glBottom;
      Guideline glBottom = ViewBindings.findChildViewById(rootView, id);
      if (glBottom == null) {
        break missingId;
      }

      id = R.id.glEnd;
      Guideline glEnd = ViewBindings.findChildViewById(rootView, id);
      if (glEnd == null) {
        break missingId;
      }

      id = R.id.glStart;
      Guideline glStart = ViewBindings.findChildViewById(rootView, id);
      if (glStart == null) {
        break missingId;
      }

      id = R.id.glTop;
      Guideline glTop = ViewBindings.findChildViewById(rootView, id);
      if (glTop == null) {
        break missingId;
      }

      id = R.id.ivBgImage;
      ImageView ivBgImage = ViewBindings.findChildViewById(rootView, id);
      if (ivBgImage == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivLogoLogin;
      ImageView ivLogoLogin = ViewBindings.findChildViewById(rootView, id);
      if (ivLogoLogin == null) {
        break missingId;
      }

      id = R.id.ivMoreOpt;
      ImageView ivMoreOpt = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreOpt == null) {
        break missingId;
      }

      id = R.id.llContainerLogin;
      LinearLayout llContainerLogin = ViewBindings.findChildViewById(rootView, id);
      if (llContainerLogin == null) {
        break missingId;
      }

      id = R.id.lottieLogin;
      LottieAnimationView lottieLogin = ViewBindings.findChildViewById(rootView, id);
      if (lottieLogin == null) {
        break missingId;
      }

      // These TextViews are only fetched and typed; their text is set by callers, not by the
      // binding.
      id = R.id.tvIniciales;
      TextView tvIniciales = ViewBindings.findChildViewById(rootView, id);
      if (tvIniciales == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.tvVersionApp;
      TextView tvVersionApp = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionApp == null) {
        break missingId;
      }

      id = R.id.userPhoto;
      SimpleDraweeView userPhoto = ViewBindings.findChildViewById(rootView, id);
      if (userPhoto == null) {
        break missingId;
      }

      // These two plain Views are required like the rest, so removing either from the layout makes
      // bind throw for its id.
      id = R.id.vHorizontal;
      View vHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (vHorizontal == null) {
        break missingId;
      }

      id = R.id.vVertical;
      View vVertical = ViewBindings.findChildViewById(rootView, id);
      if (vVertical == null) {
        break missingId;
      }

      // Reached only when all thirty lookups succeeded; the cast to FrameLayout throws
      // ClassCastException if the layout root is any other type.
      return new FragmentDialogAyudaBinding((FrameLayout) rootView, btnAppsTva, btnLogOut,
          btnLogOutDelete, btnLogin, btnMyLog, btnPrivacy, btnRecomend, btnSendComment, btnUpdateApp,
          clContainerHeader, clContainerLogin, clMainContainerLogin, cvContainerLogin,
          cvContainerMain, glBottom, glEnd, glStart, glTop, ivBgImage, ivClose, ivLogoLogin,
          ivMoreOpt, llContainerLogin, lottieLogin, tvIniciales, tvUsername, tvVersionApp, userPhoto,
          vHorizontal, vVertical);
    }
    // getResourceName turns the int id into the full package:type/entry name for the message, and
    // would itself throw Resources.NotFoundException if the id had no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
