/*
 * Gives a new AdjustTimestamp per call, backed by the channel repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.ads.AdjustTimestamp

internal object AdjustTimestampFactory : () -> AdjustTimestamp {
    override fun invoke() = AdjustTimestamp(RepositoryModule.channelRepository)
}
