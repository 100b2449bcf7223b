package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.injectionValidation.PrepareActivity

/**
 * Each call builds a new PrepareActivity; all five collaborators are built by their factories at
 * call time, not cached here.
 */
internal object PrepareActivityFactory : () -> PrepareActivity {
    override fun invoke(): PrepareActivity {
        return PrepareActivity(
            validateOncePerUser = ValidateOncePerUserFactory(),
            validateActivityIsEnabled = ValidateActivityIsEnabledFactory(),
            findActivity = FindActivityFactory(),
            validateIsActivityTypeBlocked = ValidateIsActivityTypeBlockedFactory(),
            checkCapping = CheckCappingFactory(),
        )
    }
}
