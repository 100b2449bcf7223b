/*
 * Defines a closed set of two content kinds, POPUP and FLEXI.
 */
package com.valnolio.inthegametv

enum class ITGContent {
    POPUP,
    FLEXI,
}
