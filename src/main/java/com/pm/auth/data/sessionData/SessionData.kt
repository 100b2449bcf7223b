package com.pm.auth.data.sessionData

/** Whether a user is logged in. */
@get:JvmName("isSessionActive")
var sessionStatus: Boolean = false

/** The logged-in user's name. */
var userName: String = ""

/** The logged-in user's photo URL, or "false" when the user has none. */
var photoUrl: String = "false"

fun getSessionStatus(): Boolean = sessionStatus

fun getName(): String = userName

fun getURL(): String = photoUrl
