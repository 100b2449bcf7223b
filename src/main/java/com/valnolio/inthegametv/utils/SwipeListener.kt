/*
 * Callbacks that SwipeGestureListener queries for tap bounds and restricted areas and notifies of
 * each swipe direction or tap.
 */
package com.valnolio.inthegametv.utils

interface SwipeListener {
    fun getRestrictedAreas(): MutableList<SwipeGestureListener.RestrictedArea>
    fun getTapAreaWidth(): Int
    fun getTapAreaHeight(): Int
    fun onSwipeUp()
    fun onSwipeLeft()
    fun onSwipeRight()
    fun onSwipeDown()
    fun onTap()
}
