/*
 * Enumerates the eight module kinds an AnalyticsInfo can name.
 */
package com.valnolio.inthegametv.domain.model

enum class AnalyticsModule {
    LOGIN,
    REGISTER,
    FLEXI,
    POLL,
    RATING,
    QUIZ,
    DEBUG,
    SEQUENCE
}
