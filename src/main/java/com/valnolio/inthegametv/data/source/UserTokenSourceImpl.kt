/*
 * Hands token storage and lookup straight to ITGPreferences, passing env through unchanged. The
 * class itself keeps no token state.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.ITGPreferences

class UserTokenSourceImpl(
    private val itgPreferences: ITGPreferences
) : UserTokenSource {

    override fun setUserToken(
        env: String,
        token: String
    ) {
        itgPreferences.setUserToken(
            env,
            token
        )
    }

    override fun getUserToken(
        env: String
    ): String? =
        itgPreferences.getUserToken(
            env
        )
}
