/*
 * Drives MainActivity under Robolectric through the HomeScreen helpers. Each test launches the
 * activity, polls with waitFor until the pager or a fragment found by tag shows a known title,
 * then asserts on tabs, pager position, fragment tags and the request counts that backend keeps.
 * Counts are read before and after an action and compared as loads + 1, so loads from launch or
 * from earlier tests do not matter. Two tests change what backend serves.
 * setSections(HomeScreen.home) puts the plain home back, and backend.down is cleared in a finally
 * block.
 */
package com.galneria.live.activities

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.galneria.live.R
import com.galneria.live.activities.HomeScreen.backend
import com.galneria.live.activities.HomeScreen.findViewWithText
import com.galneria.live.activities.HomeScreen.launch
import com.galneria.live.activities.HomeScreen.tabs
import com.galneria.live.activities.HomeScreen.tap
import com.galneria.live.activities.HomeScreen.texts
import com.galneria.live.activities.HomeScreen.waitFor
import com.galneria.live.fragments.FragmentInicio
import com.galneria.live.fragments.SetListFragment
import com.galneria.live.modelo.Seccion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun homeScreenShowsTheSectionsOfTheBackend() {
        val activity = launch()
        // Waits for a program title first, so the tab list below is read from a loaded home and
        // not from the first frame.
        waitFor(activity, "the programs of its first section") { "Inicio 1" in texts(activity.findViewById(R.id.pager)) }
        // The tab order must match the backend's section order exactly; an extra, missing or
        // reordered section fails here.
        assertEquals(listOf("Inicio", "Noticias", "Deportes", "Novelas", "En vivo"), texts(tabs(activity)))
        assertTrue(texts(activity.findViewById(R.id.pager)).containsAll(listOf("Inicio 1", "Inicio 4")))
    }

    @Test
    fun tabClickMovesThePager() {
        val activity = launch()
        // tabs may be null or partly filled before layout, hence the safe call; waiting for all
        // five children makes index 2 valid below.
        waitFor(activity, "its tabs") { tabs(activity)?.childCount == 5 }
        // Index 2 is the third tab, "Deportes" in the order asserted in the first test, so the
        // pager must move to item 2.
        tabs(activity)!!.getChildAt(2).performClick()
        waitFor(activity, "the third section's programs") { "Deportes 1" in texts(activity.findViewById(R.id.pager)) }
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.pager).currentItem)
    }

    @Test
    fun pullToRefreshReloadsTheSection() {
        val activity = launch()
        waitFor(activity, "its first section") { "Inicio 1" in texts(activity.findViewById(R.id.pager)) }
        // Request count for the first section before the refresh; the last checks expect exactly
        // one more.
        val loads = backend.requests("/seccion/0")
        // Adding a pair whose key is already in the map replaces that entry. The other sections
        // stay as served, and "Inicio" now ends in "Inicio nuevo", which only a fresh load can
        // show.
        backend.setSections(HomeScreen.home + ("Inicio" to listOf("Inicio 1", "Inicio nuevo")))
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // The listener that a pull calls.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        // Calling the listener directly does not start the spinner, so it is set by hand; the last
        // assertion then proves the activity turns it off once the reload ends.
        swipe.isRefreshing = true
        listener.onRefresh()
        waitFor(activity, "the reloaded section") { "Inicio nuevo" in texts(activity.findViewById(R.id.pager)) }
        assertEquals(loads + 1, backend.requests("/seccion/0"))
        assertTrue(!activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing)
    }

    @Test
    fun aProgramClickOpensItsSectionsSetListAndBackClosesIt() {
        val activity = launch()
        waitFor(activity, "the programs of its first section") { "Inicio 2" in texts(activity.findViewById(R.id.pager)) }
        // Loads before the click; opening the set list must request the section once more.
        val loads = backend.requests("/seccion/0")
        // The row of the program: the title's ancestor that its list holds.
        var row: View = activity.findViewById<View>(R.id.pager).findViewWithText("Inicio 2")!!
        // Climbs from the title's TextView until its parent is the RecyclerView, so row is the
        // item view that the list holds and clicks on.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()

        // The fragment's view is null until it is created; the safe-call chain with == true treats
        // a missing fragment or view as not yet shown.
        waitFor(activity, "the set list of the section") {
            (activity.supportFragmentManager.findFragmentByTag("SetListFragment") as? SetListFragment)?.view
                ?.let { "Inicio 4" in texts(it) } == true
        }
        assertEquals(loads + 1, backend.requests("/seccion/0"))
        // The set list lies over the home, opaque, and takes its taps: a tap where a home row lies opens nothing.
        tap(activity.findViewById<View>(R.id.pager).findViewWithText("Inicio 4")!!)
        // One back-stack entry means the tap through the set list pushed nothing more; a second
        // opened list would make it 2.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        // Back pops the entry, and the set list is removed by tag.
        waitFor(activity, "the home screen again") { activity.supportFragmentManager.findFragmentByTag("SetListFragment") == null }
        assertNull(activity.supportFragmentManager.findFragmentByTag("SetListFragment"))
    }

    @Test
    fun theJuezSectionShowsItsPageAndItsBackIconClosesIt() {
        val activity = launch()
        waitFor(activity, "its first section") { "Inicio 1" in texts(activity.findViewById(R.id.pager)) }
        val home = activity.supportFragmentManager.findFragmentByTag(FragmentInicio.fargmentTag) as FragmentInicio
        // Calls the home's listener directly, at position 7, with a section titled "Quinto juez",
        // which must open the juez page instead of a set list.
        home.clickListener(Seccion(titulo = "Quinto juez", url = "seccion/1"), 7)
        waitFor(activity, "the juez page") { activity.supportFragmentManager.findFragmentByTag("QuintoJuezFragment")?.view != null }

        val page = activity.supportFragmentManager.findFragmentByTag("QuintoJuezFragment")!!.requireView()
        // The page's only text is the section title.
        assertEquals(listOf("Quinto juez"), texts(page))
        // The WebView must load baseUrl() followed directly by the section's relative url
        // "seccion/1".
        assertEquals(backend.baseUrl() + "seccion/1", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        tap(page.findViewById(R.id.app_back_icon))
        waitFor(activity, "the home screen again") { activity.supportFragmentManager.findFragmentByTag("QuintoJuezFragment") == null }
    }

    @Test
    fun aHomeThatFailsToLoadShowsTheNoConnectionViewWhoseRetryLoadsIt() {
        // down must be set before launch so the first home load fails; the finally block clears it
        // even if the wait times out, so the retry and later tests reach a working backend.
        backend.down = true
        val activity = try {
            launch().also { activity -> waitFor(activity, "the retry") { activity.findViewById<View>(R.id.btnNotInternetRefresh) != null } }
        } finally {
            backend.down = false
        }
        // Kept in a variable so it can be checked after the tap: detached means the no-connection
        // view was removed, not just hidden.
        val retry = activity.findViewById<View>(R.id.btnNotInternetRefresh)
        tap(retry)
        waitFor(activity, "its first section") { "Inicio 1" in texts(activity.findViewById(R.id.pager)) }
        assertFalse(retry.isAttachedToWindow)
    }

    @Test
    fun aRecreationBeforeTheHomeLoadsStillShowsIt() {
        // Serves the plain home again, undoing any change by an earlier test such as the refresh
        // test, so "Inicio 1" is expected.
        backend.setSections(HomeScreen.home)
        // Rotated while it is still being created: nothing has been loaded yet.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Only create has run, so the home fragment has not been added yet.
        assertNull(controller.get().supportFragmentManager.findFragmentByTag(FragmentInicio.fargmentTag))
        // Recreates the activity, then runs the rest of the lifecycle by hand. The new instance
        // must still load and show the home.
        val activity = controller.recreate().start().postCreate(null).resume().visible().get()
        waitFor(activity, "its first section") { "Inicio 1" in texts(activity.findViewById(R.id.pager)) }
    }
}
