// Stand-in for the player engine's DefaultDataSourceFactory (outside code): androidx.media3's
// DefaultDataSource.Factory (files, assets, content and the given HTTP factory).
package com.akamai.amp.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final androidx.media3.datasource.DefaultDataSource.Factory factory;

    public DefaultDataSourceFactory(Context context, HttpDataSource.Factory httpFactory) {
        factory = new androidx.media3.datasource.DefaultDataSource.Factory(context, httpFactory.toMedia3());
    }

    @Override
    public androidx.media3.datasource.DataSource.Factory toMedia3() {
        return factory;
    }
}
