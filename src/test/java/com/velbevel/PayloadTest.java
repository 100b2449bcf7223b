/*
 * Checks the time payload that Payload.time builds from milliseconds: val holds whole seconds and
 * str holds a clock text.
 */
package com.velbevel;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.WritableMap;
import com.velbevel.event.Payload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook.react.bridge", shadows = ShadowArguments.class)
public class PayloadTest {

  @Test
  public void timePayloadCarriesWholeSecondsAndTheirClockText() {
    // 75 999 ms drops its fraction to 75 s, which is 1 min 15 s, written with two-digit minutes
    // and seconds.
    WritableMap underAnHour = Payload.time(75_999);
    assertEquals(75.0, underAnHour.getDouble("val"), 0.0);
    assertEquals("01:15", underAnHour.getString("str"));

    // 3 725 000 ms is 3 725 s, or 1 h 2 min 5 s; from an hour on the hours lead, and the minutes
    // keep two digits.
    assertEquals("1:02:05", Payload.time(3_725_000).getString("str"));
  }
}
