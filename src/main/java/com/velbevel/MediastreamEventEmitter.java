package com.velbevel;

import com.facebook.react.bridge.WritableMap;

/**
 * Lets the player listener emit events, with or without event data.
 */
public interface MediastreamEventEmitter {
	/**
	 * Callers may pass null for eventData, as the READY event does.
	 */
	void sendEvent(MediastreamEvent event, WritableMap eventData);
	void sendEvent(MediastreamEvent event);
}
