package com.galneria.live.modelo

import android.os.Parcel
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
        assertEquals(mapOf("firebaseScreen" to "A", "video" to "noticiero"), program.formatoFirebase())
        assertEquals(emptyMap<String, String>(), Program().apply { firebase_video = "clip" }.formatoFirebase())
    }

    @Test
    fun theGuideSurvivesAParcel() {
        val guide = EPGGeneral().apply {
            channelsList = listOf(EPGChannel().apply {
                name = "Canal 2"
                days = listOf(ProgramsList().apply {
                    date = "2026-12-16"
                    programList = listOf(Program().apply { title = "Hechos"; startTime = 1000L; isLive = true })
                })
            })
        }
        val parcel = Parcel.obtain()
        guide.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = EPGGeneral.createFromParcel(parcel)
        val day = copy.channelsList!!.single().days!!.single()
        assertEquals("Canal 2", copy.channelsList!!.single().name)
        assertEquals("2026-12-16", day.date)
        assertEquals(listOf("Hechos"), day.programList!!.map { it.title })
        assertEquals(1000L, day.programList!!.single().startTime)
        parcel.recycle()
    }
}
