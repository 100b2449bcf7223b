package com.valnolio.inthegametv

internal enum class ITGContent {
    POPUP,
    FLEXI,
}
