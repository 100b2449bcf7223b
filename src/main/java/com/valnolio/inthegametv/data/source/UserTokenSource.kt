/*
 * Stores and reads a user token for each env string.
 */
package com.valnolio.inthegametv.data.source

interface UserTokenSource {
    fun setUserToken(
        env: String,
        token: String
    )

    fun getUserToken(
        env: String
    ): String?
}
