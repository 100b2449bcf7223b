package com.galneria.live.activities

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galneria.live.R
import com.galneria.live.activities.HomeScreen.draw
import com.galneria.live.activities.HomeScreen.findViewWithText
import com.galneria.live.activities.HomeScreen.launch
import com.galneria.live.activities.HomeScreen.tap
import com.galneria.live.activities.HomeScreen.texts
import com.galneria.live.activities.HomeScreen.waitFor
import com.galneria.live.standin.BackendStandIn
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        waitFor(activity, "the home's programs", atScreenSize = true) { "Inicio 1" in texts(pager) }
        val home = activity.window.decorView
        draw(home, File("target/walk/home.png"))
        val tabs = activity.findViewById<RecyclerView>(R.id.tab_layout)
        onScreen(home, tabs.getChildAt(0), activity.findViewById(R.id.profile_pic), pager.findViewWithText("Inicio 1"))

        tap(tabs.getChildAt(2).also { onScreen(home, it) })
        waitFor(activity, "the third section's programs", atScreenSize = true) { pager.currentItem == 2 && "Deportes 1" in texts(pager) }
        draw(home, File("target/walk/section.png"))

        tap(pager.findViewWithText("Deportes 1")!!.also { onScreen(home, it) })
        waitFor(activity, "the set list", atScreenSize = true) { activity.supportFragmentManager.findFragmentByTag("SetListFragment")?.view?.let { "Deportes 5" in texts(it) } == true }
        draw(home, File("target/walk/setlist.png"))
        onScreen(home, activity.supportFragmentManager.findFragmentByTag("SetListFragment")!!.requireView().findViewWithText("Deportes 1"))
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        waitFor(activity, "the home again", atScreenSize = true) { activity.supportFragmentManager.findFragmentByTag("SetListFragment") == null }

        tap(activity.findViewById(R.id.profile_pic))
        val help = dialog(activity, "MiDialogFragment")
        draw(help, File("target/walk/help.png"))
        onScreen(help, help.findViewById(R.id.ivClose), help.findViewById(R.id.tvVersionApp))

        tap(help.findViewById<View>(R.id.btnLogin).also { onScreen(help, it) })
        val login = dialog(activity, "BottomFragment")
        draw(login, File("target/walk/login.png"))
        onScreen(login, login.findViewById(com.pm.auth.R.id.icClose), login.findViewById(com.pm.auth.R.id.nativeLogin))
        tap(login.findViewById(com.pm.auth.R.id.icClose))
        waitFor(activity, "the login sheet to close", atScreenSize = true) { activity.supportFragmentManager.findFragmentByTag("BottomFragment") == null }
        tap(help.findViewById(R.id.ivClose))
        waitFor(activity, "the help dialog to close", atScreenSize = true) { activity.supportFragmentManager.fragments.none { it.childFragmentManager.findFragmentByTag("MiDialogFragment") != null } }
    }

    /** The root of the window of the dialog fragment named tag, once it shows. */
    private fun dialog(activity: MainActivity, tag: String): View {
        fun find(): DialogFragment? = (listOf(activity.supportFragmentManager) + activity.supportFragmentManager.fragments.map { it.childFragmentManager })
            .firstNotNullOfOrNull { it.findFragmentByTag(tag) as? DialogFragment }
        waitFor(activity, "the dialog $tag", atScreenSize = true) { find()?.dialog?.window?.decorView?.let { it.isShown && it.width > 0 } == true }
        return find()!!.dialog!!.window!!.decorView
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
}
