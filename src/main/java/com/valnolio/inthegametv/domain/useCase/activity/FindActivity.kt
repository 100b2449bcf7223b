/*
 * Resolves an activity by id and type by checking the current channel through FindSequence or
 * FindFlexi. It fetches through FetchSequence or FetchFlexi only when that lookup returns null.
 * Resolved activities may be written back into the current channel via ChannelRepository, and an
 * UNKNOWN type yields null.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceExtended
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.flexi.domain.model.Flexi

import kotlinx.coroutines.Dispatchers

class FindActivity(
    private val findSequence: FindSequence,
    private val findFlexi: FindFlexi,
    private val fetchSequence: FetchSequence,
    private val fetchFlexi: FetchFlexi,
    private val channelRepository: ChannelRepository,
) : SimpleUseCase<FindActivity.Param, IActivity?>(Dispatchers.IO) {

    data class Param(val id: String, val activityType: ActivityType, val saveFetched: Boolean = false)

    override suspend fun execute(parameters: Param): IActivity? {
        val id = parameters.id
        val activityType = parameters.activityType
        val saveFetched = parameters.saveFetched

        return when (activityType) {
            ActivityType.SEQUENCE -> {
                val sequence = findSequence(FindSequence.Param(id))
                // A sequence found in the channel is wrapped with an empty list, so both branches
                // produce a SequenceExtended.
                val extendedSequence = sequence?.let {
                    SequenceExtended(it, listOf())
                } ?: fetchSequence(FetchSequence.Param(id))
                // Sequences are saved whatever saveFetched says, and the caller gets the inner
                // sequence rather than the wrapper.
                extendedSequence?.also { saveActivityIfNeeded(it, true) }?.sequence
            }

            ActivityType.FLEXI -> {
                val flexi = findFlexi(FindFlexi.Param(id))
                // The also applies only to the fetch result, so a flexi already in the channel is
                // not saved again, and a fetched flexi is saved only when saveFetched is true.
                flexi ?: fetchFlexi(FetchFlexi.Param(id))
                    ?.also { saveActivityIfNeeded(it, saveFetched) }
            }

            ActivityType.UNKNOWN -> null
        }
    }

    /**
     * Reads the current channel, adds the activity according to its concrete type and saves the
     * result; any other IActivity type saves the channel unchanged.
     */
    private fun saveActivityIfNeeded(activity: IActivity, save: Boolean) {
        if (save) {
            channelRepository.saveCurrentChannel(channelRepository.getCurrentChannel().let {
                when (activity) {
                    is Flexi -> it.addFlexi(activity)
                    is Sequence -> it.addSequence(activity)
                    is SequenceExtended -> it.addSequence(activity)
                    else -> it
                }
            })
        }
    }
}
