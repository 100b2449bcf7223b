/*
 * Prepares the pause ads of the current channel by loading the activity behind each pause-ad clock
 * and storing it in the channel. Each clock's module picks the path. Flexi activities are fetched
 * by id. Sequences are first looked up with findSequence and fetched only if that finds nothing.
 * Any other type is skipped. Each successful load is saved straight back to the repository through
 * addFlexi or addSequence.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.activity.FetchFlexi
import com.valnolio.inthegametv.domain.useCase.activity.FetchSequence
import com.valnolio.inthegametv.domain.useCase.activity.FindSequence
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class PreparePauseAdUnit(
    private val channelRepository: ChannelRepository,
    private val fetchFlexi: FetchFlexi,
    private val fetchSequence: FetchSequence,
    private val findSequence: FindSequence
) : UseCase<Unit, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: Unit) {
        val channelDetails = channelRepository.getCurrentChannel()

        channelDetails
            .pauseAdClocks
            .forEach {
                // asActivityType maps the clock's module to a type, and anything but FLEXI or
                // SEQUENCE falls to else.
                when (ActivityType.asActivityType(it.module)) {
                    ActivityType.FLEXI -> {
                        val flexi = fetchFlexi.invoke(FetchFlexi.Param(it.id))

                        // A null flexi leaves the channel unsaved for this clock.
                        flexi?.let {
                            channelRepository.saveCurrentChannel(
                                channelDetails.addFlexi(flexi)
                            )
                        }

                    }
                    ActivityType.SEQUENCE -> {
                        val sequence = findSequence(FindSequence.Param(it.id))

                        if (sequence == null) {
                            val extendedSequence = fetchSequence.invoke(FetchSequence.Param(it.id))

                            extendedSequence?.let {
                                channelRepository.saveCurrentChannel(
                                    channelDetails.addSequence(it)
                                )
                            }
                        }
                    }
                    else -> return@forEach
                }

            }
    }
}
