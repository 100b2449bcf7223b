/*
 * Groups avatars under an optional name and thumbnail; the items list itself is non-null.
 */
package com.valnolio.inthegametv.domain.model

data class AvatarCategory(
    val name : String?,
    val categoryThumb : String?,
    val items : List<Avatar>
)
