/*
 * Creates FindTemplateById per call over the channel repository from RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.design.FindTemplateById

internal object FindTemplateByIdFactory : () -> FindTemplateById {
    override fun invoke() = FindTemplateById(RepositoryModule.channelRepository)
}
