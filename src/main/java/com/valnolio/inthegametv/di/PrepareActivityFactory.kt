package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.injectionValidation.PrepareActivity

/**
 * Each call builds a new PrepareActivity; all five collaborators are read from UseCaseModule at
 * call time, not cached here.
 */
internal object PrepareActivityFactory : () -> PrepareActivity {
    override fun invoke(): PrepareActivity {
        return PrepareActivity(
            validateOncePerUser = UseCaseModule.validateOncePerUser,
            validateActivityIsEnabled = UseCaseModule.validateActivityIsEnabled,
            findActivity = UseCaseModule.findActivity,
            validateIsActivityTypeBlocked = UseCaseModule.validateIsActivityTypeBlocked,
            checkCapping = UseCaseModule.checkCapping,
        )
    }
}
