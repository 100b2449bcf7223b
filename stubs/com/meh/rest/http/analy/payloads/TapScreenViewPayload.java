// Stand-in for an outside analytics client's screen-event payload (no registry serves it; its
// service can't be had): send() writes the event to the log under the tag "TapScreenView".
package com.meh.rest.http.analy.payloads;

import android.util.Log;

public class TapScreenViewPayload {
    private final String screen;
    private final String event;
    private final String value;
    private final String name;

    public TapScreenViewPayload(String screen, String event, String value, String name) {
        this.screen = screen;
        this.event = event;
        this.value = value;
        this.name = name;
    }

    public void send() {
        Log.i("TapScreenView", "screen=" + screen + " event=" + event + " value=" + value + " name=" + name);
    }
}
