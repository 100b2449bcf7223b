/*
 * Builds Google Cast objects from plain values: media route buttons, media tracks, media
 * descriptions and queue items. buildTrack turns type and subtype strings into Cast track
 * constants. buildMediaInfo fills title, subtitle, images and a one-key JSON custom payload, then
 * marks the stream as buffered with its duration in milliseconds. createMediaQueueItem wraps a
 * MediaInfo with autoplay on and the preload time from the CastSettings singleton. Its
 * two-argument form first rebuilds the MediaInfo through updateMediaInfo, which copies two named
 * keys from a second metadata object into the item's metadata.
 */
package com.akamai.amp.cast.utils;

import android.content.Context;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;

import com.akamai.amp.utils.LogManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmpCastUtils {

	public static final String TAG = "AmpCastUtils";

	/**
	 * Returns the menu item that CastButtonFactory sets up for the given item id in the menu.
	 */
	public static MenuItem initCastButton(Context ctx, Menu menu, int buttonId) {
		return CastButtonFactory.setUpMediaRouteButton(ctx, menu, buttonId);
	}

	public static void initCastButton(Context ctx, MediaRouteButton mediaRouteButton) {
		CastButtonFactory.setUpMediaRouteButton(ctx, mediaRouteButton);
	}

	/**
	 * Matching is exact and case-sensitive. For example, type "audio" with subtype "subtitle"
	 * gives TYPE_AUDIO and SUBTYPE_SUBTITLES, while "Text" or a null type gives TYPE_UNKNOWN.
	 */
	public static MediaTrack buildTrack(long id, String type, String subtype, String contentId, String contentType, String name, String language) {
		int trackType;
		if ( "text".equals(type) ) {
			trackType = MediaTrack.TYPE_TEXT;
		} else if ( "video".equals(type) ) {
			trackType = MediaTrack.TYPE_VIDEO;
		} else if ( "audio".equals(type) ) {
			trackType = MediaTrack.TYPE_AUDIO;
		} else {
			trackType = MediaTrack.TYPE_UNKNOWN;
		}
		int trackSubType;
		// A null subtype and an unrecognised subtype both end up as SUBTYPE_NONE.
		if ( subtype == null ) {
			trackSubType = MediaTrack.SUBTYPE_NONE;
		} else if ( "captions".equals(subtype) ) {
			trackSubType = MediaTrack.SUBTYPE_CAPTIONS;
		} else if ( "subtitle".equals(subtype) ) {
			trackSubType = MediaTrack.SUBTYPE_SUBTITLES;
		} else {
			trackSubType = MediaTrack.SUBTYPE_NONE;
		}
		// Only contentType is defaulted: null becomes the empty string. The other arguments go to
		// the builder unchanged.
		MediaTrack mediaTrack = new MediaTrack.Builder(id, trackType)
					.setName(name)
					.setSubtype(trackSubType)
					.setContentId(contentId)
					.setContentType(contentType == null ? "" : contentType )
					.setLanguage(language)
					.build();
		return mediaTrack;
	}

	public static MediaInfo buildMediaInfo(String displayTitle, String subtitle, String description, String descriptionPropertyKey, int durationSeconds, String contentId, String contentType, String contentThumb, String contentImage, List<MediaTrack> lstTracks) {
		// Each call starts from fresh movie-type metadata, so nothing from earlier calls carries
		// over.
		MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
		mediaMetadata.putString(MediaMetadata.KEY_TITLE, displayTitle);
		// The thumbnail is added before the full image, so when both are given it is image 0.
		// Either one may be left out.
		if ( contentThumb != null ) {
			mediaMetadata.addImage(new WebImage(Uri.parse(contentThumb)));
		}
		if ( contentImage != null ) {
			mediaMetadata.addImage(new WebImage(Uri.parse(contentImage)));
		}
		JSONObject customData = null;
		try {
			customData = new JSONObject();
			// org.json throws when the key is null. In that case the error is logged and
			// customData stays the empty object created just above, not null.
			customData.put(descriptionPropertyKey, description);
		} catch (JSONException e) {
			LogManager.error(TAG, "Failed to add description to the json object ->" + e);
		}

		MediaInfo mediaInfo = new MediaInfo.Builder(contentId)
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				.setContentType(contentType)
				.setMetadata(mediaMetadata)
				.setMediaTracks(lstTracks)
				.setStreamDuration(durationSeconds * 1000)
				.setCustomData(customData)
				.build();
		return mediaInfo;
	}
	/**
	 * Same as the other overload, except that it writes into the caller's metadata object. That
	 * object is changed in place, and the images are appended after any it already holds.
	 */
	public static MediaInfo buildMediaInfo(String displayTitle, String subtitle, String description, String descriptionPropertyKey, int durationSeconds, String contentId, String contentType, String contentThumb, String contentImage, List<MediaTrack> lstTracks, MediaMetadata mediaMetadata) {
		mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
		mediaMetadata.putString(MediaMetadata.KEY_TITLE, displayTitle);
		if ( contentThumb != null ) {
			mediaMetadata.addImage(new WebImage(Uri.parse(contentThumb)));
		}
		if ( contentImage != null ) {
			mediaMetadata.addImage(new WebImage(Uri.parse(contentImage)));
		}
		JSONObject customData = null;
		try {
			customData = new JSONObject();
			customData.put(descriptionPropertyKey, description);
		} catch (JSONException e) {
			LogManager.error(TAG, "Failed to add description to the json object ->" + e);
		}

		MediaInfo mediaInfo = new MediaInfo.Builder(contentId)
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				.setContentType(contentType)
				.setMetadata(mediaMetadata)
				.setMediaTracks(lstTracks)
				.setStreamDuration(durationSeconds * 1000)
				.setCustomData(customData)
				.build();
		return mediaInfo;
	}

	public static MediaQueueItem createMediaQueueItem(MediaInfo mediaInfo) {
		return new MediaQueueItem.Builder(mediaInfo)
				.setAutoplay(true)
				.setPreloadTime(CastSettings.get().getPreloadTimeS())
				.build();
	}
	public static MediaQueueItem createMediaQueueItem(MediaInfo mediaInfo, MediaMetadata metadata) {
		// The MediaInfo is rebuilt first so that the extra metadata keys travel with the queue
		// item.
		return new MediaQueueItem.Builder(updateMediaInfo(mediaInfo, metadata))
				.setAutoplay(true)
				.setPreloadTime(CastSettings.get().getPreloadTimeS())
				.build();
	}

	public static MediaInfo updateMediaInfo(MediaInfo mediaInfo, MediaMetadata metadata) {
		if (mediaInfo != null) {
			// Every field of the original is copied into a new builder, and only the metadata is
			// swapped for the merged result.
			return new MediaInfo.Builder(mediaInfo.getContentId()).setStreamType(mediaInfo.getStreamType()).setContentType(mediaInfo.getContentType()).setMetadata(attachExtraMetadata(mediaInfo.getMetadata(), metadata)).setMediaTracks(mediaInfo.getMediaTracks()).setStreamDuration(mediaInfo.getStreamDuration()).setCustomData(mediaInfo.getCustomData()).build();
		} else {
			return null;
		}
	}

	/**
	 * A null metadata argument returns the first metadata unchanged, even if that is null.
	 * Otherwise only the device-id and opt-out keys are copied, skipping null values. They go into
	 * the existing object in place, or into a new movie-type one when that object is null.
	 */
	private static MediaMetadata attachExtraMetadata(MediaMetadata mediametadata, MediaMetadata metadata) {
		if (metadata == null) {
			return mediametadata;
		} else {
			if (mediametadata == null) {
				mediametadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
			}

			String deviceID = metadata.getString("kGCKMetadataNlsKeyDeviceID");
			String optOut = metadata.getString("kGCKMetadataNlsKeyOptout");
			if (deviceID != null) {
				mediametadata.putString("kGCKMetadataNlsKeyDeviceID", deviceID);
			}

			if (optOut != null) {
				mediametadata.putString("kGCKMetadataNlsKeyOptout", optOut);
			}

			return mediametadata;
		}
	}
}
