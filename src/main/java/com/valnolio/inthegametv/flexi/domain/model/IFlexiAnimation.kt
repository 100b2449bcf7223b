/*
 * Optional entry and exit animation settings: a name, time, delay and fade flag for each.
 */
package com.valnolio.inthegametv.flexi.domain.model

interface IFlexiAnimation {
    val animationIn: String?
    val animationInTime: Long?
    val animationInDelay: Long?
    val animationInFade: Boolean?
    val animationOut: String?
    val animationOutTime: Long?
    val animationOutDelay: Long?
    val animationOutFade: Boolean?
}
