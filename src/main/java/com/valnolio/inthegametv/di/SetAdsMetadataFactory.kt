/*
 * Each invoke creates a new SetAdsMetadata, handing it the channel repository read from
 * RepositoryModule at call time.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.ads.SetAdsMetadata

internal object SetAdsMetadataFactory : () -> SetAdsMetadata {
    override fun invoke(): SetAdsMetadata {
        return SetAdsMetadata(
            channelRepository = RepositoryModule.channelRepository,
        )
    }
}
