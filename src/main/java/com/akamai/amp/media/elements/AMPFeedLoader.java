package com.akamai.amp.media.elements;

import android.os.AsyncTask;

import com.akamai.amp.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.amp.parser.feed.FeedParser;

/**
 * Downloads a feed off the main thread and hands the parsed resource to the listener on the main
 * thread; a feed that cannot be downloaded gives null.
 */
public class AMPFeedLoader extends AsyncTask<String, Void, MediaResource> {

    public interface AMPFeedLoaderListener {
        void feedLoaded(MediaResource mediaResource);
    }

    private final AMPFeedLoaderListener listener;

    public AMPFeedLoader(AMPFeedLoaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected MediaResource doInBackground(String... urls) {
        String feed = HttpDownloader.downloadString(urls[0]);
        if (feed == null)
            return null;
        MediaResource res = new MediaResource();
        new FeedParser().loadFeedFromString(feed, res);
        return res;
    }

    @Override
    protected void onPostExecute(MediaResource mediaResource) {
        listener.feedLoaded(mediaResource);
    }
}
