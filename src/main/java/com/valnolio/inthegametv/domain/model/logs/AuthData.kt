/*
 * Pairs a user with an authentication result string as log content.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.valnolio.inthegametv.domain.model.User

data class AuthData(
    val user: User,
    val authResult: String
) : ILogContent
