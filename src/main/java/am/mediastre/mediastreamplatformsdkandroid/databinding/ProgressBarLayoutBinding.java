/*
 * Wraps the progress_bar_layout layout, a lone ProgressBar root exposed through both getRoot and
 * progressBarView. Inflating a new view and binding an existing one both finish in bind.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class ProgressBarLayoutBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  /**
   * Refers to the same instance as rootView, since the layout's root is the progress bar.
   */
  @NonNull
  public final ProgressBar progressBarView;

  private ProgressBarLayoutBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar progressBarView) {
    this.rootView = rootView;
    this.progressBarView = progressBarView;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at this step; a true attachToParent then requires
    // it to be non-null.
    View root = inflater.inflate(R.layout.progress_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarLayoutBinding bind(@NonNull View rootView) {
    // Null is rejected here with the message "rootView"; a view that is not a ProgressBar fails
    // the cast on the next line instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ProgressBar progressBarView = (ProgressBar) rootView;

    return new ProgressBarLayoutBinding((ProgressBar) rootView, progressBarView);
  }
}
