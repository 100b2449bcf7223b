/*
 * Lists the action fields a clickable element may carry, all of them optional.
 */
package com.valnolio.inthegametv.domain.model

interface ITGActionable {
    val actionType: String?
    val productId: String?
    val jumpToTime: String?
    val customUrl: String?
    val customMessage: String?
    val customActivity: CustomActivity?
    val customMessageOnClick: Boolean?
}
