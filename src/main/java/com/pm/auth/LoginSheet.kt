package com.pm.auth

import android.graphics.Color

// The login sheet's look, which the host app may set before showing it.

/** URI of the sheet's background picture; none by default. */
var background: String? = null

/** Colour behind the sheet's background picture. */
var backgroundColor: Int = Color.TRANSPARENT

/** The terms line; its link runs from two characters after the first ':' to the end. Empty: R.string.terms is shown. */
var disclosure: String = ""

/** Colour of the terms line and its link. */
var disclosureColor: Int = Color.BLACK

/** Seconds that a pause of the sheet waits. */
var time: Long = 5
