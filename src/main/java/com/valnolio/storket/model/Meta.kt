/*
 * Meta from each fetch; a null field leaves StorketImpl's current value unchanged.
 */
package com.valnolio.storket.model

data class Meta(
    val interval: Int?,
    val maxIdx: Int,
    val key: Key?,
    val maxBlobCount: Int?,
    val maxStorageCount: Int?,
    val minStorageIdx: Int?,
    val pingRatio: Int?,
)
