package com.akamai.amp.config;

import android.os.AsyncTask;

import com.akamai.amp.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.amp.utils.LogManager;

/**
 * Loads the config from a URL (off the main thread) or from JSON text into {@link Config}, then
 * tells the listener on the main thread. A config that cannot be loaded is logged and the
 * listener is still told, so playback goes on without it.
 */
public class AMPConfigLoader {
    private static final String TAG = "AMPConfigLoader";

    public interface ConfigLoaderListener {
        void configLoaded();
    }

    private final ConfigLoaderListener listener;

    public AMPConfigLoader(ConfigLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * @param data     the config URL when remote, else the config JSON
     * @param isRemote whether data is a URL
     */
    public void loadConfig(String data, boolean isRemote) {
        if (!isRemote) {
            parse(data);
            listener.configLoaded();
            return;
        }
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                return HttpDownloader.downloadString(urls[0]);
            }

            @Override
            protected void onPostExecute(String json) {
                Config.getConfig().isRemoteConfig = json != null;
                parse(json);
                listener.configLoaded();
            }
        }.execute(data);
    }

    private void parse(String json) {
        if (json == null || !Config.getConfig().loadFromJson(json))
            LogManager.error(TAG, "The config could not be loaded");
    }
}
