/*
 * Checks that a single evaluateVariable call expands every #{...} name in a template. Names are
 * read from the resource's fields, from its JSON metadata by dotted path and from the player.
 * Unknown names and names containing digits come out as the expected string shows.
 */
package com.akamai.amp.config.js;

import static org.junit.Assert.assertEquals;

import com.akamai.amp.media.elements.MediaResource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsEvaluatorTest {

    @Test
    public void templatesResolveFromTheResourceThePlayerAndItsMetadata() throws Exception {
        MediaResource res = new MediaResource("http://127.0.0.1/a.m3u8", null);
        res.setTitle("News $1");
        res.setGuid("g-7");
        // The nested object lets media.metadata.show.name walk two levels, show and then name,
        // which gives Morning.
        res.setMetadata(new JSONObject("{\"show\":{\"name\":\"Morning\"}}"));

        String out = JsEvaluator.evaluateVariable(null, res,
                "t=#{media.title}&g=#{media.guid}&s=#{media.metadata.show.name}&m=#{player.mode}&x=#{nothing}&d=#{v2}");

        // unresolved names fall back to the name; names with digits are not templates
        assertEquals("t=News $1&g=g-7&s=Morning&m=Android SDK&x=nothing&d=#{v2}", out);
    }
}
