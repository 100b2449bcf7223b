/*
 * Holds one answer to an activity on a channel, and converts it either to the remote model or to
 * an ActivityAnswer; isCorrect compares the answer with the stored correct one.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.ActivityItemRemote

data class ActivityItem(
        val id: String,
        val answer: String,
        val channelSlug: String,
        val ts: String = "",
        val correctAnswer: String? = null
) {
    companion object {
        internal fun List<ActivityItem>.toRemoteModels(): List<ActivityItemRemote> = this.map { it.toRemoteModel() }

        /**
         * Arguments are positional, so their order must match the ActivityItemRemote constructor.
         */
        private fun ActivityItem.toRemoteModel(): ActivityItemRemote = ActivityItemRemote(
                this.id,
                this.answer,
                this.channelSlug,
                this.ts,
                this.correctAnswer
        )

        internal fun toActivityAnswer(item: ActivityItem) = ActivityAnswer(item.answer, item.correctAnswer)
    }

    /**
     * False whenever correctAnswer is null, because a String is never equal to null.
     */
    val isCorrect: Boolean
        get() = this.answer == this.correctAnswer
}
