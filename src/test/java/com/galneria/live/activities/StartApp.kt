package com.galneria.live.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.galneria.live.R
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
        val root = activity.window.decorView
        val out = File("target/start").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "views.txt").writeText(StringBuilder().also { tree(root, 0, it) }.toString())
        println("start: wrote ${out.absolutePath}/home.png and views.txt")
    }

    private fun tree(view: View, depth: Int, out: StringBuilder) {
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) out.append(" #").append(runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString()))
        out.append(" [").append(view.left).append(',').append(view.top).append(' ').append(view.width).append('x').append(view.height).append(']')
        if (view.visibility != View.VISIBLE) out.append(if (view.visibility == View.GONE) " gone" else " invisible")
        if (view is android.widget.TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) tree(view.getChildAt(i), depth + 1, out)
    }
}
