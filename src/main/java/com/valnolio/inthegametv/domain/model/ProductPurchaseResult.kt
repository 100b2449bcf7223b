/*
 * Outcome of a product purchase: a success flag with optional status and error texts.
 */
package com.valnolio.inthegametv.domain.model

data class ProductPurchaseResult(
    val success: Boolean,
    val status: String?,
    val error: String?,
)
