/*
 * Bundles settings for an interaction (a mutable time, a pause flag, optional animations and
 * devices) as a Parcelable.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import com.valnolio.inthegametv.domain.model.Device
import kotlinx.parcelize.Parcelize

@Parcelize
data class FlexiInteractionOptions(
  var time: Int,
  val pause: Boolean,
  val animationOptions: FlexiAnimations?,
  val devices: List<Device>? = null
) : Parcelable
