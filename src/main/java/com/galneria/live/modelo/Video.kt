package com.galneria.live.modelo

/** A video of a set list, with the names that its analytics report. */
class Video(
    var nombre_video: String? = null,
    var channelName: String? = null,
    var firebase_screen: String? = null,
    var firebase_canal: String? = null,
    var firebase_programa: String? = null,
)
