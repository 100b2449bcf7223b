/*
 * Defines the shared contract for interactive activities, with defaults so an implementation only
 * has to supply its id, its type and whether the answer is editable. validateHideAnswered builds a
 * once-per-user check from the activity's id and lowercased type name.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.di.ValidateOncePerUserFactory
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateOncePerUser
import java.util.Locale
import kotlinx.coroutines.Deferred

interface IActivity {
    val id: String
    fun getActivityType(): ActivityType
    fun getUserAnswer(): String? = null
    fun isAnswerEditable(): Boolean
    fun getDidAnswer(): Boolean = false
    /**
     * By default the answer is ignored and the same instance is returned; implementations may
     * return an updated copy instead.
     */
    fun acknowledgeAnswers(activityAnswer: ActivityAnswer): IActivity = this

    /**
     * By default no prefetch jobs are started, so a caller that awaits the list finishes at once.
     */
    suspend fun prefetchResources(prefetchImageDelegate: suspend (imageUrl: String) -> Unit): List<Deferred<Unit>> =
        listOf()

    companion object {
        suspend fun validateHideAnswered(activity: IActivity, hideAnswered: Boolean) =
            ValidateOncePerUserFactory().invoke(
                ValidateOncePerUser.Param(
                    activity.id,
                    activity.getActivityType().name.lowercase(),
                    hideAnswered
                )
            )
    }
}
