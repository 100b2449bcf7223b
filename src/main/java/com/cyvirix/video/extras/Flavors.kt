package com.cyvirix.video.extras

/** The players the app can be built with; nombre is the player's name. */
enum class Flavors(val nombre: String) {
    NATIVO("nativo"),
    MEDIAESTREAM("mediastream"),
}
