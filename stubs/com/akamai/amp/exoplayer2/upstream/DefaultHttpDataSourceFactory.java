// Stand-in for the player engine's DefaultHttpDataSourceFactory (outside code): androidx.media3's
// DefaultHttpDataSource.Factory with a user agent and default request headers.
package com.akamai.amp.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final androidx.media3.datasource.DefaultHttpDataSource.Factory factory;
    private final Map<String, String> properties = new HashMap<>();

    public DefaultHttpDataSourceFactory(String userAgent) {
        // Cross-protocol redirects are turned on here, while ExoPlayer 2's factory built from only
        // a user agent leaves them off.
        factory = new androidx.media3.datasource.DefaultHttpDataSource.Factory().setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);
    }

    public void setDefaultRequestProperty(String name, String value) {
        properties.put(name, value);
        factory.setDefaultRequestProperties(properties);
    }

    @Override
    public androidx.media3.datasource.HttpDataSource.Factory toMedia3() {
        return factory;
    }
}
