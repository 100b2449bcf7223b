/*
 * Picks the first pause-ad clock of the current channel that the user may see. Clocks are tried in
 * list order, each through three filters: the once-per-user validation, then the campaign capping
 * check, then the device list. The first clock to pass all three is returned. If none passes, the
 * call throws NoSuchElementException.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.model.Clock
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.domain.useCase.capping.CheckCapping
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateOncePerUser
import kotlinx.coroutines.Dispatchers
import java.util.NoSuchElementException

class FetchPauseAdClock(
    private val channelRepository: ChannelRepository,
    private val validateOncePerUser: ValidateOncePerUser,
    private val checkCapping: CheckCapping
): UseCase<FetchPauseAdClock.Param, Clock>(Dispatchers.IO) {
    data class Param(
        val device: Device
    )

    override suspend fun execute(parameters: Param): Clock {
        val channelDetails = channelRepository.getCurrentChannel()

        for (clock in channelDetails.pauseAdClocks) {
            // The clock's oncePerUser flag is passed as hideAnswered, so validation depends on
            // that clock's module and id.
            val isViewable = validateOncePerUser(
                ValidateOncePerUser.Param(
                    id = clock.id,
                    type = clock.module,
                    hideAnswered = clock.oncePerUser
                )
            )

            if (!isViewable) continue

            val checkCappingUsable = checkCapping(
                CheckCapping.Param(
                    campaignId = clock.campaignId,
                    campaignCapping = clock.campaignCapping
                )
            )

            // CheckCapping returns true when no campaign or capping is set, so such clocks pass
            // this step.
            if (!checkCappingUsable) continue

            // A null device list allows every device, since null != false is true; a list without
            // the device fails.
            if (clock.devices?.contains(parameters.device) != false) {
                return clock
            }
        }

        /**
         * An empty clock list also ends here.
         */
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }
}
