/*
 * Returns a new GetAdsMetadata on each invoke, backed by the channel repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.ads.GetAdsMetadata

internal object GetAdsMetadataFactory : () -> GetAdsMetadata {
    override fun invoke() =
        GetAdsMetadata(RepositoryModule.channelRepository)
}
