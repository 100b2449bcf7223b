/*
 * Contract for models that substitute variables, fall back on invalid values and compute pixel
 * sizes from container dimensions.
 */
package com.valnolio.inthegametv.flexi.domain.model

interface IFlexi<T> : IFlexiP {
    fun indexElements(lastIndex: Int): Int {
        return lastIndex
    }
    fun initializeModel(vars: Map<String, Any?>): T

    fun invalidateModel(defaultModel: T? = null): T?

    fun invalidateActualSizes(
        containerWidth: Double,
        containerHeight: Double,
        screenWidth: Double,
        screenHeight: Double,
        portraitContainerWidth: Double?,
        portraitContainerHeight: Double?
    )

    /**
     * Null lists are skipped, so a call with only nulls returns an empty list.
     */
    fun <T> concatenate(vararg lists: List<T>?): List<T> {
        return lists.filterNotNull().toList().flatten()
    }

    companion object {
        /**
         * Removes every "%" and parses the rest, so "25%" gives 25.0, while unparseable text gives
         * 0.0.
         */
        fun asPercentage(value: String): Double = value.replace("%","").toDoubleOrNull() ?: 0.0
    }
}
