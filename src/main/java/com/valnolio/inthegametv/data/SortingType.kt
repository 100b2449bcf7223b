/*
 * Sort orders with string keys; COINS uses the key "points".
 */
package com.valnolio.inthegametv.data

enum class SortingType(val key: String) {
    COINS("points"),
    EXPOINTS("expoints"),
}
