/*
 * Wraps the dai_clicker layout, whose root RelativeLayout is the only view exposed. inflate builds
 * the tree and bind wraps it without looking up any children. rootView and daiClickerLayout refer
 * to the same object.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class DaiClickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout daiClickerLayout;

  private DaiClickerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout daiClickerLayout) {
    this.rootView = rootView;
    this.daiClickerLayout = daiClickerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DaiClickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DaiClickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached; attachToParent true then adds it, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dai_clicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DaiClickerBinding bind(@NonNull View rootView) {
    // With no child lookups, nothing else would touch rootView, and casting null succeeds, so this
    // explicit check keeps a null root out of the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RelativeLayout daiClickerLayout = (RelativeLayout) rootView;
    return new DaiClickerBinding((RelativeLayout) rootView, daiClickerLayout);
  }
}
