/*
 * Checks a channel slug and its virtual channels against the list the repository reports as valid
 * for an account in the current environment, and logs that list. It returns the main and virtual
 * channels that survive the check, alongside the original inputs. An exception during the check is
 * printed and reported the same way as finding no valid channel.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.logs.ValidChannelLists
import com.valnolio.inthegametv.domain.model.logs.ValidChannelListsLog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers

class VerifyChannels(private val channelRepository: ChannelRepository) :
    SimpleUseCase<VerifyChannels.Param, VerifyChannels.Result>(Dispatchers.IO) {
    data class Param(val accountId: String, val channelSlug: String, val virtualChannels: List<String>)
    /**
     * The new slug and the new virtual list are null together, when nothing passed in is valid or
     * the check threw. The old fields always echo the input.
     */
    data class Result(
        val channelSlug: String?,
        val virtualChannels: List<String>?,
        val oldChannelSlug: String,
        val oldVirtualChannels: List<String>,
    )

    override suspend fun execute(parameters: Param): Result {
        val accountId = parameters.accountId
        val channelSlug = parameters.channelSlug
        val virtualChannels = parameters.virtualChannels
        try {
            val validChannels = channelRepository.checkChannel(accountId, LibraryModule.environment.envName)
            Logger.quickLog(ValidChannelListsLog(ValidChannelLists(validChannels)))
            val newChannelDetails: Pair<String?, List<String>?> = if (validChannels.contains(channelSlug)) {
                // The main slug is valid, so it stays, and the virtual channels keep their order
                // with the invalid ones dropped.
                Pair(channelSlug, virtualChannels.filter { validChannels.contains(it) })
            } else {
                // The first valid virtual channel becomes the main one; the valid ones after it stay virtual
                val firstValidChannel = virtualChannels.indexOfFirst { validChannels.contains(it) }
                // Example: the slug "a" is invalid and the virtual channels are ["b","c","d"],
                // with only b and d valid. The index is 0, so the main slug becomes "b" and the
                // virtual list becomes ["d"].
                if (firstValidChannel >= 0) {
                    Pair(
                        virtualChannels[firstValidChannel],
                        virtualChannels.subList(firstValidChannel + 1, virtualChannels.size)
                            .filter { validChannels.contains(it) })
                } else {
                    Pair(null, null)
                }
            }
            return Result(newChannelDetails.first, newChannelDetails.second, channelSlug, virtualChannels)
        } catch (e: Exception) {
            e.printStackTrace()
            // The caller can compare the null new fields with the old ones to see that the check
            // gave nothing usable.
            return Result(null, null, channelSlug, virtualChannels)
        }
    }
}
