// Stand-in for the player engine's DefaultRenderersFactory (outside code): androidx.media3's
// DefaultRenderersFactory.
package com.akamai.amp.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = androidx.media3.exoplayer.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
    public static final int EXTENSION_RENDERER_MODE_ON = androidx.media3.exoplayer.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
    public static final int EXTENSION_RENDERER_MODE_PREFER = androidx.media3.exoplayer.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER;

    private final androidx.media3.exoplayer.DefaultRenderersFactory factory;

    public DefaultRenderersFactory(Context context) {
        factory = new androidx.media3.exoplayer.DefaultRenderersFactory(context);
    }

    public DefaultRenderersFactory setExtensionRendererMode(int mode) {
        factory.setExtensionRendererMode(mode);
        return this;
    }

    /**
     * Unlike the engine's factory, which creates the renderers itself, this hands media3's factory
     * to the player to create them.
     */
    @Override
    public androidx.media3.exoplayer.RenderersFactory toMedia3() {
        return factory;
    }
}
