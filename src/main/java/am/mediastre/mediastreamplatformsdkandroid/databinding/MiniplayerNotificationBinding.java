/*
 * Binds the mini player notification layout: a LinearLayout root with text views for the album,
 * song and description, two images, previous and next ImageButtons, and separate play and pause
 * Buttons. inflate builds the layout detached, optionally adds it to parent, and calls bind on the
 * new root. bind checks nine ids in a fixed order inside a labeled block and stops at the first
 * one not found, so only that id appears in the NullPointerException. The constructor runs only
 * after all nine are found.
 */
package am.mediastre.mediastreamplatformsdkandroid.databinding;

import am.mediastre.mediastreamplatformsdkandroid.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MiniplayerNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView albumName;

  @NonNull
  public final TextView descriptionSong;

  @NonNull
  public final ImageView miniplayerIconImage;

  @NonNull
  public final ImageView miniplayerImage;

  @NonNull
  public final ImageButton miniplayerNext;

  /**
   * Play and pause are two distinct Buttons rather than one toggle. bind requires both to exist,
   * and nothing here decides which one is shown.
   */
  @NonNull
  public final Button miniplayerPause;

  @NonNull
  public final Button miniplayerPlay;

  /**
   * The lookup uses the id spelled miniplayer_previuos, so the layout must use that exact
   * spelling.
   */
  @NonNull
  public final ImageButton miniplayerPreviuos;

  @NonNull
  public final TextView songName;

  /**
   * Private, so bind is the only caller. It supplies the nine views in alphabetical field order
   * after checking each for null.
   */
  private MiniplayerNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView albumName, @NonNull TextView descriptionSong,
      @NonNull ImageView miniplayerIconImage, @NonNull ImageView miniplayerImage,
      @NonNull ImageButton miniplayerNext, @NonNull Button miniplayerPause,
      @NonNull Button miniplayerPlay, @NonNull ImageButton miniplayerPreviuos,
      @NonNull TextView songName) {
    this.rootView = rootView;
    this.albumName = albumName;
    this.descriptionSong = descriptionSong;
    this.miniplayerIconImage = miniplayerIconImage;
    this.miniplayerImage = miniplayerImage;
    this.miniplayerNext = miniplayerNext;
    this.miniplayerPause = miniplayerPause;
    this.miniplayerPlay = miniplayerPlay;
    this.miniplayerPreviuos = miniplayerPreviuos;
    this.songName = songName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniplayerNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MiniplayerNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.miniplayer_notification, parent, false);
    // Attaching here rather than in the inflater call keeps root as the layout's own LinearLayout,
    // which bind then casts.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniplayerNotificationBinding bind(@NonNull View rootView) {
    // Tracks the current id so the error path can name the view that was not found.
    int id;
    missingId: {
      id = R.id.album_name;
      TextView albumName = ViewBindings.findChildViewById(rootView, id);
      if (albumName == null) {
        break missingId;
      }

      id = R.id.description_song;
      TextView descriptionSong = ViewBindings.findChildViewById(rootView, id);
      if (descriptionSong == null) {
        break missingId;
      }

      id = R.id.miniplayer_icon_image;
      ImageView miniplayerIconImage = ViewBindings.findChildViewById(rootView, id);
      if (miniplayerIconImage == null) {
        break missingId;
      }

      id = R.id.miniplayer_image;
      ImageView miniplayerImage = ViewBindings.findChildViewById(rootView, id);
      if (miniplayerImage == null) {
        break missingId;
      }

      id = R.id.miniplayer_next;
      ImageButton miniplayerNext = ViewBindings.findChildViewById(rootView, id);
      if (miniplayerNext == null) {
        break missingId;
      }

      id = R.id.miniplayer_pause;
      Button miniplayerPause = ViewBindings.findChildViewById(rootView, id);
      if (miniplayerPause == null) {
        break missingId;
      }

      id = R.id.miniplayer_play;
      Button miniplayerPlay = ViewBindings.findChildViewById(rootView, id);
      if (miniplayerPlay == null) {
        break missingId;
      }

      id = R.id.miniplayer_previuos;
      ImageButton miniplayerPreviuos = ViewBindings.findChildViewById(rootView, id);
      if (miniplayerPreviuos == null) {
        break missingId;
      }

      id = R.id.song_name;
      TextView songName = ViewBindings.findChildViewById(rootView, id);
      if (songName == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. A root of another type fails with
      // ClassCastException, but only after all nine lookups succeed.
      return new MiniplayerNotificationBinding((LinearLayout) rootView, albumName, descriptionSong,
          miniplayerIconImage, miniplayerImage, miniplayerNext, miniplayerPause, miniplayerPlay,
          miniplayerPreviuos, songName);
    }
    // getResourceName gives the package:type/name form of the id. For example, if the song_name
    // lookup failed, the message ends in id/song_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
