/*
 * Reports whether an activity may go ahead; a granted result carries the previous answer, the
 * activity and its type, while a denied one keeps the defaults.
 */
package com.valnolio.inthegametv.domain.model

data class ActivityPrepareResult(
        val isAllowed: Boolean,
        val previousAnswer: ActivityAnswer? = null,
        val iActivity: IActivity? = null,
        val activityType: ActivityType = ActivityType.UNKNOWN
) {
    companion object {
        /**
         * Leaves previousAnswer and iActivity null and the type as UNKNOWN.
         */
        fun createDenied() = ActivityPrepareResult(false)

        fun createGranted(previousAnswer: ActivityAnswer?, iActivity: IActivity?, activityType: ActivityType): ActivityPrepareResult {
            return ActivityPrepareResult(
                    true,
                    previousAnswer,
                    iActivity,
                    activityType
            )
        }
    }
}
