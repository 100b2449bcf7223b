/*
 * Builds the event-name map for React Native: for each MediastreamEvent in MediastreamEvent.ALL,
 * its name maps to a one-entry map whose registrationName key holds that event's handler name.
 */
package com.velbevel;

import com.facebook.react.common.MapBuilder;

import java.util.Map;

public class MediastreamEventMapBuilder {

	public static Map<String, Object> build() {
		final MapBuilder.Builder<String, Object> builder = MapBuilder.builder();

		for (final MediastreamEvent event : MediastreamEvent.ALL) {
			builder.put(event.getName(), registrationName(event.getHandler()));
		}
		return builder.build();
	}

	private static Map<String, Object> registrationName(final String registrationName) {
		return MapBuilder.<String, Object>of("registrationName", registrationName);
	}
}
