package com.galneria.live.utils

import androidx.lifecycle.MutableLiveData

class Global {

    /** The initials of a name: the first letter of its first two words, in capitals ("ana luz" -> "AL"). */
    fun getInit(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.first().uppercase() }

    object LoginVisibility {
        /** Gets a value each time the login views must be shown again. */
        val changeVisibility = MutableLiveData<Boolean>()
    }
}
