/*
 * Identifies a viewed item within a sequence and converts it to and from one underscore-joined
 * string.
 */
package com.valnolio.inthegametv.domain.model

data class ViewedSequenceItem(
    val sequenceId: String,
    val sequenceType: String,
    val itemPosition: Int,
    val itemId: String
) {
    /**
     * Example: "s1", "video", 2, "i9" gives "s1_video_2_i9".
     */
    fun toCompoundId(): String = "${sequenceId}${VIEWED_SEQUENCE_ITEM_DELIMITERS}$sequenceType${VIEWED_SEQUENCE_ITEM_DELIMITERS}${itemPosition}${VIEWED_SEQUENCE_ITEM_DELIMITERS}$itemId"

    companion object {
        private const val VIEWED_SEQUENCE_ITEM_DELIMITERS = "_"
        private const val VIEWED_SEQUENCE_ITEM_PARTS = 4

        /**
         * Returns null unless splitting on underscores gives exactly four parts, so fields that
         * contain underscores do not parse back.
         */
        fun String.asCompoundId(): ViewedSequenceItem? {
            val compoundIdParts = split(VIEWED_SEQUENCE_ITEM_DELIMITERS)
            return if (compoundIdParts.size != VIEWED_SEQUENCE_ITEM_PARTS) {
                null
            } else {
                // A non-integer position part is logged and yields null instead of throwing.
                try {
                    ViewedSequenceItem(
                        sequenceId = compoundIdParts[0],
                        sequenceType = compoundIdParts[1],
                        itemPosition = compoundIdParts[2].toInt(),
                        itemId = compoundIdParts[3]
                    )
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }
}
