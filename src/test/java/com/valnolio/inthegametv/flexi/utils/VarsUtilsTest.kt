/*
 * Checks the two variable-substitution extensions on String. {vars.name} placeholders take their
 * values from the map, and values are URL-encoded only when the flag is set and the text is a URL.
 * [timestamp] and [cachebuster] become digits, and a null string stays null.
 */
package com.valnolio.inthegametv.flexi.utils

import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVars
import com.valnolio.inthegametv.flexi.utils.VarsUtils.processVarsAsNonNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VarsUtilsTest {

    @Test
    fun varsAreReplacedAndEncodedOnlyInTemplateUrls() {
        // The space in "a b" shows whether encoding ran, and 7 shows that a value that is not a
        // string is written as its text.
        val vars = mapOf<String, Any?>("user" to "a b", "id" to 7)
        assertEquals(
            "https://ads.example/v?u=a%20b&id=7",
            "https://ads.example/v?u={vars.user}&id={vars.id}".processVarsAsNonNull(vars, true)
        )
        // The flag is the same, but this text is not a URL, so "a b" stays raw, and a name missing
        // from the map leaves its placeholder as written.
        assertEquals("hello a b {vars.other}", "hello {vars.user} {vars.other}".processVarsAsNonNull(vars, true))

        val processed = "t=[timestamp]&c=[cachebuster]&u={vars.user}".processVars(vars)!!
        // The timestamp may have any number of digits and the cachebuster exactly 16. No flag is
        // passed here, so the user value stays unencoded. On failure the message is the processed
        // string.
        assertTrue(processed, Regex("t=\\d+&c=\\d{16}&u=a b").matches(processed))
        assertNull((null as String?).processVars(vars))
    }
}
