/*
 * Two roles, each carrying a string key visible only within the module.
 */
package com.valnolio.inthegametv.domain.model

enum class UserRole(internal val key: String) {
    USER("user"),
    GUEST("guest"),
}
