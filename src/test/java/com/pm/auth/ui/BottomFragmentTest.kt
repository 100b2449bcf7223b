/*
 * Drives the home screen from the header's profile picture through the help dialog to the login
 * sheet, then clicks the sheet's Facebook button and checks what the sheet shows afterwards.
 * launch, waitFor and tap come from HomeScreen. The help dialog and the sheet are both looked up
 * as child fragments of the home fragment, so the test expects each to be shown through that
 * fragment's childFragmentManager. Each tap waits first until its view is laid out (width above
 * zero).
 */
package com.pm.auth.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galneria.live.R
import com.galneria.live.activities.HomeScreen.launch
import com.galneria.live.activities.HomeScreen.tap
import com.galneria.live.activities.HomeScreen.waitFor
import com.galneria.live.fragments.FragmentInicio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BottomFragmentTest {

    @Test
    fun helpDialogLoginOpensTheSheetAndItsFacebookButtonReachesItsProvider() {
        val activity = launch()
        // The header's profile picture, the help entry, is tapped; then the help dialog's login button.
        waitFor(activity, "the profile button") {
            // The trailing `== true` turns the null from a missing view into false, so the wait
            // keeps polling instead of failing.
            activity.findViewById<ImageView>(R.id.profile_pic)?.let { it.isShown && it.drawable != null && it.width > 0 } == true
        }
        val profile: ImageView = activity.findViewById(R.id.profile_pic)
        tap(profile)
        // The `!!` fails the test at once if no fragment is registered under that tag.
        val home = activity.supportFragmentManager.findFragmentByTag(FragmentInicio.fargmentTag)!!
        // The help dialog is a child of the home fragment, not of the activity, so the activity's
        // own fragment manager would not find it.
        val help = home.childFragmentManager.findFragmentByTag("MiDialogFragment") as DialogFragment
        val login: TextView = help.requireView().findViewById(R.id.btnLogin)
        assertEquals(activity.getString(R.string.button_login), login.text.toString())
        waitFor(activity, "the help dialog's login button") { login.width > 0 }
        tap(login)

        // The sheet is opened from the same child fragment manager as the help dialog, under its
        // own tag.
        val sheet = home.childFragmentManager.findFragmentByTag("BottomFragment") as DialogFragment
        assertTrue(sheet.requireDialog().isShowing)
        val view = sheet.requireView()
        val fb = view.findViewById<Button>(R.id.fbLogin)
        assertEquals(View.VISIBLE, fb.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.googleLogin).visibility)
        // Only Twitter is hidden; the Facebook and Google buttons stay visible.
        assertEquals(View.GONE, view.findViewById<View>(R.id.twitterLogin).visibility)
        // No disclosure is set, so the sheet shows its own terms line.
        assertEquals(activity.getString(R.string.terms), view.findViewById<TextView>(R.id.terms).text.toString())

        // The provider answers "not signed in": the progress shown by the tap is hidden again.
        fb.performClick()
        // After the click the button stays disabled, while the progress view is gone and the sheet
        // is still open.
        assertFalse(fb.isEnabled)
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressLog).visibility)
        assertTrue(sheet.requireDialog().isShowing)
    }
}
