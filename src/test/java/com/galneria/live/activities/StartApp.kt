package com.galneria.live.activities

import com.galneria.live.R
import com.galneria.live.activities.HomeScreen.draw
import com.galneria.live.activities.HomeScreen.launch
import com.galneria.live.activities.HomeScreen.texts
import com.galneria.live.activities.HomeScreen.waitFor
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README "## Start"; not part of the normal test run): starts the app from its launcher
 * against the stand-in backend, handed the sections and programs it serves, and leaves what the
 * window shows in target/start/: home.png and views.txt (the view tree).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = launch(linkedMapOf(
            "Inicio" to listOf("Noticiero matutino", "Amor en la ciudad", "Cocina en casa"),
            "Noticias" to listOf("Noticiero estelar", "Entrevista del día"),
            "Deportes" to listOf("Resumen de la jornada", "Fútbol en vivo"),
            "En vivo" to listOf("Señal en vivo")))
        waitFor(activity, "its sections") { "Noticiero matutino" in texts(activity.findViewById(R.id.pager)) }
        val out = File("target/start")
        draw(activity.window.decorView, File(out, "home.png"), File(out, "views.txt"))
        println("start: wrote ${out.absolutePath}/home.png and views.txt")
    }
}
