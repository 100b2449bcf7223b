/*
 * Carries a single pauseAd string as an immutable value with data-class equality.
 */
package com.valnolio.inthegametv.domain.model

data class ShowFlexiModel(val pauseAd: String )
