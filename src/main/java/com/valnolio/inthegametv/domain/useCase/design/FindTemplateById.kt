/*
 * Looks up a template on the current channel by id and returns its overrides JSON, or null when
 * the id is null or empty or no template matches.
 */
package com.valnolio.inthegametv.domain.useCase.design

import com.google.gson.JsonObject
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class FindTemplateById(
    private val channelRepository: ChannelRepository
) : SimpleUseCase<FindTemplateById.Param, JsonObject?>(Dispatchers.IO) {

    data class Param(val templateId: String?)

    override suspend fun execute(parameters: Param): JsonObject? {
        parameters.templateId?.let {    // templateId is null safe & also not empty
            if(it.isNotEmpty()){
                try {
                    return channelRepository.getCurrentChannel().templates?.find { template ->
                        template.id == parameters.templateId
                    }?.overrides
                }catch (e:IllegalStateException){
                    e.printStackTrace()
                }
            }
        }
        return null
    }
}
