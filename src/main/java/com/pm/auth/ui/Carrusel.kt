package com.pm.auth.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * The login sheet's slides: the tab strip follows the pager, which turns to the next slide every
 * few seconds while the sheet is in front.
 */
internal class Carrusel(private val pager: ViewPager, private val tabs: TabLayout) {
    private val handler = Handler(Looper.getMainLooper())
    private val next = object : Runnable {
        override fun run() {
            val count = pager.adapter?.count ?: 0
            if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            handler.postDelayed(this, PERIOD)
        }
    }

    fun setup(activity: Activity): Carrusel {
        tabs.setupWithViewPager(pager)
        onResume()
        return this
    }

    fun onResume() {
        handler.removeCallbacks(next)
        handler.postDelayed(next, PERIOD)
    }

    fun onPause() = handler.removeCallbacks(next)

    fun onDismiss() = onPause()

    private companion object {
        const val PERIOD = 4000L
    }
}
