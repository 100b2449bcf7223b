/*
 * Inflates or binds the tv_subtitle_audio_dialog layout, whose root is a ScrollView, and exposes
 * typed references to its audio and subtitle headers and their option containers. inflate builds
 * the view tree detached, adds it to the parent only when asked, and then hands the root to bind.
 * bind resolves the four children by id in a fixed order. If one is missing, it throws a
 * NullPointerException naming that id, so every returned binding has all fields set.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TvSubtitleAudioDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView audioHeader;

  @NonNull
  public final LinearLayout audioOptionsContainer;

  @NonNull
  public final LinearLayout subtitleOptionsContainer;

  @NonNull
  public final TextView subtitlesHeader;

  /**
   * Private, so instances come only from bind, after each child has been checked.
   */
  private TvSubtitleAudioDialogBinding(@NonNull ScrollView rootView, @NonNull TextView audioHeader,
      @NonNull LinearLayout audioOptionsContainer, @NonNull LinearLayout subtitleOptionsContainer,
      @NonNull TextView subtitlesHeader) {
    this.rootView = rootView;
    this.audioHeader = audioHeader;
    this.audioOptionsContainer = audioOptionsContainer;
    this.subtitleOptionsContainer = subtitleOptionsContainer;
    this.subtitlesHeader = subtitlesHeader;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TvSubtitleAudioDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TvSubtitleAudioDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the call returns the layout root. The parent only supplies layout params.
    View root = inflater.inflate(R.layout.tv_subtitle_audio_dialog, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TvSubtitleAudioDialogBinding bind(@NonNull View rootView) {
    // Each missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.audio_header;
      TextView audioHeader = ViewBindings.findChildViewById(rootView, id);
      if (audioHeader == null) {
        break missingId;
      }

      id = R.id.audio_options_container;
      LinearLayout audioOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (audioOptionsContainer == null) {
        break missingId;
      }

      id = R.id.subtitle_options_container;
      LinearLayout subtitleOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (subtitleOptionsContainer == null) {
        break missingId;
      }

      id = R.id.subtitles_header;
      TextView subtitlesHeader = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesHeader == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the bound view is not a ScrollView.
      return new TvSubtitleAudioDialogBinding((ScrollView) rootView, audioHeader,
          audioOptionsContainer, subtitleOptionsContainer, subtitlesHeader);
    }
    // id is the one from the last assignment before the break. For example, a missing
    // subtitles_header gives a message naming subtitles_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
