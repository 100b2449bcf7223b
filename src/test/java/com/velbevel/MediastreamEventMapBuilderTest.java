/*
 * Checks the map built for the view's event types. It has one entry per event in
 * MediastreamEvent.ALL, keyed by the event's name, with a registrationName of "on" plus that name
 * capitalized, so timeUpdate gives onTimeUpdate.
 */
package com.velbevel;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class MediastreamEventMapBuilderTest {

  @Test
  public void everyEventIsExportedUnderItsNameWithItsHandler() {
    Map<String, Object> types = MediastreamEventMapBuilder.build();

    assertEquals(MediastreamEvent.ALL.size(), types.size());
    assertEquals(Map.of("registrationName", "onTimeUpdate"), types.get("timeUpdate"));
    assertEquals(Map.of("registrationName", "onPipModeChanged"), types.get(MediastreamEvent.PIP_MODE_CHANGED.getName()));
  }
}
