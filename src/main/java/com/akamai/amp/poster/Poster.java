package com.akamai.amp.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * The poster image shown over the player until playback starts.
 */
public class Poster extends ImageView {

    public Poster(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Downloads the image off the main thread and shows it; an image that cannot be loaded
     * leaves the poster empty.
     */
    public void loadPoster(String url) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                try (InputStream in = new URL(urls[0]).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null)
                    setImageBitmap(bitmap);
            }
        }.execute(url);
    }
}
