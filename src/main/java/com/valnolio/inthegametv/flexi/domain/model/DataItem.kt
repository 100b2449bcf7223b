/*
 * Parcelable entry of optional image, text and votes; votesAsPercentage defaults to null.
 */
package com.valnolio.inthegametv.flexi.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DataItem(
    val image: String?,
    val text: String?,
    val votes: String?,
    val votesAsPercentage: String? = null,
) : Parcelable
