/*
 * Settings parsed from the init response and copied into StorketImpl's fields.
 */
package com.valnolio.storket.model

data class InitialMeta(
    val key: Key,
    val template: String,
    val interval: Int,
    var maxIdx: Int,
    val pingRatio: Int,
    val maxBlobCount: Int,
    val maxStorageCount: Int,
    val minStorageIdx: Int
)
