package com.galneria.live.data.sqlite

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A video the user watched: where it was left (position, ms), when (time) and its analytics names.
 * The id comes from the url, so watching a video again replaces its row (the DAO inserts with
 * INSERT OR REPLACE).
 */
@Entity
data class LastSeenVideoEntity(
    var url: String?,
    var position: Long,
    var title: String?,
    var image: String?,
    var vast: String?,
    var time: Long,
    var firebaseScreen: String?,
    var tipo: String?,
    var seccion: String?,
    var subseccion: String?,
    var canal: String?,
    var programa: String?,
    var video: String?,
    var videoaviso: String?,
    var screenname: String?,
) {
    @PrimaryKey
    var id: Int = url?.hashCode() ?: 0
}
