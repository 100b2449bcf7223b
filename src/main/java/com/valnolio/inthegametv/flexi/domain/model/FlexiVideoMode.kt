/*
 * Enumerates the two video display modes, FILL and FIT.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class FlexiVideoMode
{
    FILL,
    FIT
}
