/*
 * Reduced init log content holding only the account ID and an optional broadcaster foreign ID.
 */
package com.valnolio.inthegametv.domain.model.logs

data class InitParamsLight(
    val accountId: String,
    val userBroadcasterForeignID: String? = null
): ILogContent
