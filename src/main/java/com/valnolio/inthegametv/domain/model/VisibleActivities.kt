/*
 * Mutable poll and quiz visibility flags, with module-internal mappers that copy both flags
 * positionally into the two remote data shapes.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.VisibleActivitiesRemote
import com.valnolio.inthegametv.data.VisibleActivitiesRemoteResponse

data class VisibleActivities(
    var poll: Boolean,
    var quiz: Boolean
) {
    companion object {
        internal fun VisibleActivities.toRemoteModel() = VisibleActivitiesRemote(poll, quiz)
        internal fun VisibleActivities.toRemoteModelResponse() = VisibleActivitiesRemoteResponse(poll, quiz)
    }
}
