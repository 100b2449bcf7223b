/*
 * Maps placeholder keys such as {vast.video.duration} to the VAST queries that fill them. Each
 * single-value key holds one item with no suffix. The analytics key fans out to six tracking
 * queries, and each of them is tagged with its event name as the suffix.
 */
package com.valnolio.inthegametv.flexi.domain.model

enum class AutomaticVastMappingItem(
    val mappingKey: String,
    val automaticVastItems: List<AutomaticVastItem>,
) {
    DURATION(
        mappingKey = "{vast.video.duration}",
        automaticVastItems = listOf(
            AutomaticVastItem(
                sourceSuffix = null,
                automaticVast = AutomaticVast.DURATION,
            ),
        ),
    ),
    CLICK_THROUGH(
        mappingKey = "{vast.video.clickThrough}",
        automaticVastItems = listOf(
            AutomaticVastItem(
                sourceSuffix = null,
                automaticVast = AutomaticVast.CLICK_THROUGH,
            ),
        ),
    ),
    VALUE(
        mappingKey = "{vast.video.value}",
        automaticVastItems = listOf(
            AutomaticVastItem(
                sourceSuffix = null,
                automaticVast = AutomaticVast.VALUE,
            ),
        ),
    ),
    /**
     * Its start item uses ANALYTICS_START, which includes creativeView events, and not
     * ANALYTICS_START_VAST_FLEXI.
     */
    ANALYTICS(
        mappingKey = "{vast.video.analytics}",
        automaticVastItems = listOf(
            AutomaticVastItem(
                sourceSuffix = "impression",
                automaticVast = AutomaticVast.ANALYTICS_IMPRESSION,
            ),
            AutomaticVastItem(
                sourceSuffix = "start",
                automaticVast = AutomaticVast.ANALYTICS_START,
            ),
            AutomaticVastItem(
                sourceSuffix = "midpoint",
                automaticVast = AutomaticVast.ANALYTICS_MIDPOINT,
            ),
            AutomaticVastItem(
                sourceSuffix = "firstQuartile",
                automaticVast = AutomaticVast.ANALYTICS_FIRST_QUARTILE,
            ),
            AutomaticVastItem(
                sourceSuffix = "thirdQuartile",
                automaticVast = AutomaticVast.ANALYTICS_THIRD_QUARTILE,
            ),
            AutomaticVastItem(
                sourceSuffix = "complete",
                automaticVast = AutomaticVast.ANALYTICS_COMPLETE,
            ),
        ),
    );

    companion object {
        /**
         * Scans the entries in declaration order and compares the whole string exactly. For
         * example, "{vast.video.duration}" returns DURATION, while "vast.video.duration" without
         * braces, a different letter case or any other text returns null.
         */
        fun String.asAutomaticVastMappingItem(): AutomaticVastMappingItem? {
            for (item in enumValues<AutomaticVastMappingItem>()) {
                if (item.mappingKey == this) {
                    return item
                }
            }
            return null
        }
    }
}
