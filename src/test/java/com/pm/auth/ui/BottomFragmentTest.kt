package com.pm.auth.ui

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galneria.live.R
import com.galneria.live.activities.HomeScreen.launch
import com.galneria.live.activities.HomeScreen.waitFor
import com.galneria.live.fragments.FragmentInicio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BottomFragmentTest {

    @Test
    fun helpDialogLoginOpensTheSheetAndItsFacebookButtonReachesItsProvider() {
        val activity = launch()
        waitFor(activity, "the profile button") { activity.findViewById<View>(R.id.profile_pic)?.isShown == true }
        activity.findViewById<View>(R.id.profile_pic).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val home = activity.supportFragmentManager.findFragmentByTag(FragmentInicio.fargmentTag)!!
        val help = home.childFragmentManager.findFragmentByTag("MiDialogFragment") as DialogFragment
        help.requireView().findViewById<View>(R.id.btnLogin).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = home.childFragmentManager.findFragmentByTag("BottomFragment") as DialogFragment
        assertTrue(sheet.requireDialog().isShowing)
        val view = sheet.requireView()
        val fb = view.findViewById<Button>(R.id.fbLogin)
        assertEquals(View.VISIBLE, fb.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.googleLogin).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.twitterLogin).visibility)
        // No disclosure is set, so the sheet shows its own terms line.
        assertEquals(activity.getString(R.string.terms), view.findViewById<TextView>(R.id.terms).text.toString())

        // The provider answers "not signed in": the progress shown by the tap is hidden again.
        fb.performClick()
        assertFalse(fb.isEnabled)
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressLog).visibility)
        assertTrue(sheet.requireDialog().isShowing)
    }
}
