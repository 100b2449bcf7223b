/*
 * Checks that the insets the FrameLayout from WindowInsetsViewManager returns from inset dispatch
 * keep every inset except the keyboard (IME) one.
 */
package com.norvira.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsViewManagerTest {

  @Test
  public void viewPassesOnEveryInsetButTheKeyboard() {
    Application app = RuntimeEnvironment.getApplication();
    FrameLayout frame = new WindowInsetsViewManager()
        .createViewInstance(new ThemedReactContext(new BridgeReactContext(app), app));
    // A 300 px keyboard at the bottom and a 50 px status bar at the top, so each can be checked on
    // its own.
    WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
        .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 50, 0, 0))
        .build();

    // The returned insets are what the view leaves for the rest of the hierarchy.
    WindowInsetsCompat passedOn = ViewCompat.dispatchApplyWindowInsets(frame, insets);

    // The keyboard inset is expected to be consumed entirely.
    assertEquals(Insets.NONE, passedOn.getInsets(WindowInsetsCompat.Type.ime()));
    // The status bar inset is expected to pass through unchanged.
    assertEquals(Insets.of(0, 50, 0, 0), passedOn.getInsets(WindowInsetsCompat.Type.statusBars()));
  }
}
