/*
 * Checks what MediastreamComscoreModule passes on to the analytics by reading Robolectric's log
 * under the module's tag. Initialize, the foreground calls and the view and hidden events are
 * expected in call order, with values trimmed and labels merged. A blank configuration is expected
 * to log nothing at all.
 */
package com.norvira.ott.comscore;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.BridgeReactContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MediastreamComscoreModuleTest {

  /**
   * Collects the messages logged under that tag, in the order they were logged.
   */
  private static List<String> analyticsLog() {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("comScore")) {
      messages.add(item.msg);
    }
    return messages;
  }

  @Test
  public void commandsReachTheAnalyticsWithTheLabelsOfInitialize() {
    MediastreamComscoreModule module =
        new MediastreamComscoreModule(new BridgeReactContext(RuntimeEnvironment.getApplication()));

    // clientId and the values are padded with spaces and c4 is blank, to exercise the trimming and
    // the dropping of blanks.
    module.initialize(JavaOnlyMap.of("clientId", " 1234 ", "c3", " news ", "c4", "  "));
    module.notifyEnterForeground();
    // The caller's c3 is expected to replace the c3 from initialize, and the view name is expected
    // to appear as ns_category.
    module.notifyViewEvent(" home ", JavaOnlyMap.of("c3", "sports", "page", "1"));
    // The blank-valued key is expected to be dropped, and the padded key " page " to become page.
    module.notifyHiddenEvent(JavaOnlyMap.of(" page ", " 2 ", "empty", " "));
    module.notifyExitForeground();

    // clientId becomes the publisher, not a label; blank values are dropped; the caller's labels
    // win over those of initialize.
    assertEquals(List.of(
        "start clients=[publisher 1234] applicationName=null",
        "enterForeground",
        "view {c3=sports, ns_category=home, page=1}",
        "hidden {c3=news, page=2}",
        "exitForeground"), analyticsLog());
  }

  @Test
  public void aBlankConfigurationStartsNothing() {
    // clientId is blank, so no start is expected.
    new MediastreamComscoreModule(new BridgeReactContext(RuntimeEnvironment.getApplication()))
        .initialize(JavaOnlyMap.of("clientId", " "));

    assertEquals(List.of(), analyticsLog());
  }
}
