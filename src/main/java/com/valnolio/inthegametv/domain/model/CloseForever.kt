/*
 * Records whether a user has closed something and until when. closedTill is 0 for open, -1 for
 * closed with no end, and otherwise an epoch-millisecond deadline. setCloseOption returns a
 * changed copy, and isClosed compares the deadline with the current time, so a past deadline reads
 * as open.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.CloseOption
import java.util.UUID

data class CloseForever(
    val userId: String,
    val closedTill: Long,
    val closeOption: CloseOption = CloseOption.OPEN,
) {
    constructor() : this(UUID.randomUUID().toString(), OPEN, CloseOption.OPEN)

    constructor(userId: String) : this(userId, OPEN, CloseOption.OPEN)

    fun isClosed(): Boolean {
        return (closedTill != OPEN) && (closedTill == CLOSE_INFINITY || closedTill > System.currentTimeMillis())
    }

    fun setCloseOption(option: CloseOption): CloseForever {
        val result = this.copy(closeOption = option)
        return when (option) {
            CloseOption.WEEK,
            CloseOption.DAY,
            CloseOption.EIGHT_HOURS,
            -> result.copy(
                closedTill = System.currentTimeMillis() + when (option) {
                    CloseOption.WEEK -> 604800000
                    CloseOption.DAY -> 86400000
                    CloseOption.EIGHT_HOURS -> 28800000
                    else -> 0
                },
            )
            CloseOption.OPEN,
            CloseOption.NEXT,
            -> result.copy(closedTill = OPEN)
            else -> result.copy(closedTill = CLOSE_INFINITY)
        }
    }

    companion object {
        private const val CLOSE_INFINITY = -1L
        private const val OPEN = 0L
    }
}
