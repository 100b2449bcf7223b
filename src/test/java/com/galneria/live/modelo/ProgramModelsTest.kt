/*
 * Checks the map that Program.formatoFirebase builds from a program's screen, video and channel
 * fields.
 */
package com.galneria.live.modelo

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgramModelsTest {

    @Test
    fun formatoFirebaseLetsTheLaterFieldsWinAndSkipsBlanks() {
        val program = Program().apply {
            screenname = "A"
            firebase_screen = ""
            firebase_video = "clip"
            nombre_video = "noticiero"
            firebase_canal = " "
        }
        // Here screenname "A" stays because firebase_screen is empty, nombre_video wins over
        // firebase_video, and the blank firebase_canal adds no key. On the next line,
        // firebase_video set alone gives no entry at all.
        assertEquals(mapOf("firebaseScreen" to "A", "video" to "noticiero"), program.formatoFirebase())
        assertEquals(emptyMap<String, String>(), Program().apply { firebase_video = "clip" }.formatoFirebase())
    }
}
