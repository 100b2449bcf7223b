/*
 * Opens a section's screen by adding its fragment on top of the activity's content view and
 * recording that step on the back stack. Two of the fragments can lead on to other sections, so
 * they get the caller's ClickListenerSetList before they are shown.
 */
package com.galneria.live.data

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galneria.live.fragments.HtmlFragment
import com.galneria.live.fragments.ProgramDetailFragment
import com.galneria.live.fragments.QuintoJuezFragment
import com.galneria.live.fragments.SetListFragment
import com.galneria.live.modelo.Seccion

/** Opens a section's screen over the home screen; back returns to it. */
object NotificationParser {

    fun openSetListFragment(seccion: Seccion, fragmentManager: FragmentManager) =
        open(SetListFragment.newInstance(seccion), fragmentManager)

    fun openJuezFragment(seccion: Seccion, fragmentManager: FragmentManager, clickListenerSetList: ClickListenerSetList) =
        open(QuintoJuezFragment.newInstance(seccion).apply { listener = clickListenerSetList }, fragmentManager)

    fun openProgramDetailFragment(seccion: Seccion, fragmentManager: FragmentManager, clickListenerSetList: ClickListenerSetList) =
        open(ProgramDetailFragment.newInstance(seccion).apply { listener = clickListenerSetList }, fragmentManager)

    fun openHtmlFragment(seccion: Seccion, fragmentManager: FragmentManager) =
        open(HtmlFragment.newInstance(seccion), fragmentManager)

    private fun open(fragment: Fragment, fragmentManager: FragmentManager) {
        // add, not replace, keeps the home screen underneath. The class name is both the tag and
        // the back-stack entry name, and popBackStack removes the fragment again.
        fragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, fragment.javaClass.simpleName)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }
}
