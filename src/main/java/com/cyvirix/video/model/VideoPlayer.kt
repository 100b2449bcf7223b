package com.cyvirix.video.model

/** The state of a player that its listeners read: what plays (content or ad), where and how long. */
interface VideoPlayer {
    enum class VideoType { Live, Vod }

    enum class PlayerType { Content, Ad }

    /** The ad that plays; type 0 pre-roll, 1 mid-roll, 2 post-roll. */
    class AdMetadata(val title: String?, val type: Int)

    val videoType: VideoType?
    val playerType: PlayerType

    /** The length, in ms. */
    val lenght: Long

    /** The position, in ms. */
    val position: Long
    val adMetadata: AdMetadata?

    /** The URL of what plays. */
    val url: String?

    /** The player's name, e.g. "mediastream". */
    val playerName: String?

    fun isAdPlayingFunc(): Boolean = playerType == PlayerType.Ad
}
