/*
 * Wraps string-keyed avatar categories; categories returns the map's values without keys.
 */
package com.valnolio.inthegametv.data

data class CheersResponse(
    val cheers: Map<String, AvatarCategoryResponse>
) {
    val categories: List<AvatarCategoryResponse>
        get() = cheers.values.toList()
}
