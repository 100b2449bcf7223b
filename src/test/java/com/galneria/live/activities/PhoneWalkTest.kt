package com.galneria.live.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galneria.live.R
import com.galneria.live.activities.HomeScreen.launch
import com.galneria.live.activities.HomeScreen.tap
import com.galneria.live.activities.HomeScreen.texts
import com.galneria.live.standin.BackendStandIn
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Walks the app by touch from its start on a phone of 360 by 740 dp: the home with its tabs and a
 * section's programs, a program's set list, the help dialog and the login sheet. Each control that
 * the walk reads or taps must have a size and lie on the screen; each screen is drawn to target/walk/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneWalkTest {
    /** Native graphics give this test a sandbox, and so a stand-in backend, of its own: the others' setting is put back after it. */
    private val othersBackend: String? = System.getProperty(BackendStandIn.BASE_URL_SETTING)

    @After
    fun pointTheOthersBackAtTheirBackend() {
        if (othersBackend == null) System.clearProperty(BackendStandIn.BASE_URL_SETTING)
        else System.setProperty(BackendStandIn.BASE_URL_SETTING, othersBackend)
    }

    @Test
    fun eachScreenFromTheStartShowsItsControlsOnAPhone() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        settle("the home's programs") { "Inicio 1" in texts(pager) }
        val home = activity.window.decorView
        draw("home", home)
        val tabs = activity.findViewById<RecyclerView>(R.id.tab_layout)
        onScreen(home, tabs.getChildAt(0), activity.findViewById(R.id.profile_pic), pager.findText("Inicio 1"))

        tap(tabs.getChildAt(2).also { onScreen(home, it) })
        settle("the third section's programs") { pager.currentItem == 2 && "Deportes 1" in texts(pager) }
        draw("section", home)

        tap(pager.findText("Deportes 1")!!.also { onScreen(home, it) })
        settle("the set list") { activity.supportFragmentManager.findFragmentByTag("SetListFragment")?.view?.let { "Deportes 5" in texts(it) } == true }
        draw("setlist", home)
        onScreen(home, activity.supportFragmentManager.findFragmentByTag("SetListFragment")!!.requireView().findText("Deportes 1"))
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        settle("the home again") { activity.supportFragmentManager.findFragmentByTag("SetListFragment") == null }

        tap(activity.findViewById(R.id.profile_pic))
        val help = dialog(activity, "MiDialogFragment")
        draw("help", help)
        onScreen(help, help.findViewById(R.id.ivClose), help.findViewById(R.id.tvVersionApp))

        tap(help.findViewById<View>(R.id.btnLogin).also { onScreen(help, it) })
        val login = dialog(activity, "BottomFragment")
        draw("login", login)
        onScreen(login, login.findViewById(com.pm.auth.R.id.icClose), login.findViewById(com.pm.auth.R.id.nativeLogin))
        tap(login.findViewById(com.pm.auth.R.id.icClose))
        settle("the login sheet to close") { activity.supportFragmentManager.findFragmentByTag("BottomFragment") == null }
        tap(help.findViewById(R.id.ivClose))
        settle("the help dialog to close") { activity.supportFragmentManager.fragments.none { it.childFragmentManager.findFragmentByTag("MiDialogFragment") != null } }
    }

    /** The root of the window of the dialog fragment named tag, once it shows. */
    private fun dialog(activity: MainActivity, tag: String): View {
        fun find(): DialogFragment? = (listOf(activity.supportFragmentManager) + activity.supportFragmentManager.fragments.map { it.childFragmentManager })
            .firstNotNullOfOrNull { it.findFragmentByTag(tag) as? DialogFragment }
        settle("the dialog $tag") { find()?.dialog?.window?.decorView?.let { it.isShown && it.width > 0 } == true }
        return find()!!.dialog!!.window!!.decorView
    }

    private fun settle(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("not shown: $what")
    }

    /** Each view is shown, has a size, and lies wholly inside the window of root. */
    private fun onScreen(root: View, vararg views: View?) {
        for (view in views) {
            checkNotNull(view) { "a control of ${root.javaClass.simpleName} is missing" }
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())
            val box = Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
            assertEquals("$name shown with a size inside the screen at $box", true,
                view.isShown && view.width > 0 && view.height > 0 && Rect(0, 0, root.width, root.height).contains(box))
        }
    }

    private fun draw(name: String, root: View) {
        val out = File("target/walk").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "$name.txt").writeText(StringBuilder().also { tree(root, 0, it) }.toString())
    }

    private fun tree(view: View, depth: Int, out: StringBuilder) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (view.id != View.NO_ID) out.append(" #").append(runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.id.toString()))
        out.append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(view.width).append('x').append(view.height).append(']')
        if (view.visibility != View.VISIBLE) out.append(if (view.visibility == View.GONE) " gone" else " invisible")
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup && view.visibility != View.GONE) for (i in 0 until view.childCount) tree(view.getChildAt(i), depth + 1, out)
    }

    /** The shown text view under this view whose text is text. */
    private fun View.findText(text: String): View? = when {
        !isShown -> null
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }
}
