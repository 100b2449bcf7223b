/*
 * Adds to IFlexi a call that recomputes actual sizes for a screen width.
 */
package com.valnolio.inthegametv.flexi.domain.model

interface IFlexiDesign<T> : IFlexi<T> {
    fun invalidateActualSizes(screenWidth: Double)
}
