/*
 * Declares a suspending video check on a Flexi model, whose input and result may be null.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.domain.model.FlexiModel

interface FlexiVideoChecker {
    suspend fun validateVideo(flexi: FlexiModel?): FlexiModel?
}
