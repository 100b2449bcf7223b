package com.npaw.analytics.product.experiments

/**
 * Represents an experiment variant.
 *
 * @property experimentCode The code identifying the experiment.
 * @property variantCode The code identifying the assigned variant.
 * @property variantPayload Optional payload of the variant.
 */
public data class ExperimentVariant(
    val experimentCode: String,
    val variantCode: String,
    val variantPayload: Map<String, Any>? = null,
)
