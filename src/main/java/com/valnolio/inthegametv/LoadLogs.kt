/*
 * Writes two log entries, the account's init parameters and then the view's block-all flags.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.logs.BlockAllLog
import com.valnolio.inthegametv.domain.model.logs.InitParamsLight
import com.valnolio.inthegametv.domain.model.logs.InitParamsLightLog
import com.valnolio.inthegametv.utils.Logger

internal fun ITGOverlayView.logLoad(
    accountId: String,
    userBroadcasterForeignID: String?,
    view: ITGOverlayView
) {
    // This light init log carries only the account id and the broadcaster foreign id, which may be
    // null.
    val initParamsLog = InitParamsLightLog(
        InitParamsLight(
            accountId = accountId,
            userBroadcasterForeignID = userBroadcasterForeignID
        )
    )

    Logger.quickLog(initParamsLog)

    // Log block all state
    Logger.quickLog(
        BlockAllLog(
            BlockAllLog.BlockAllLogData(
                blockAllState = view.isBlockedAll,
                blockAllIncludingPauseAdState = view.isBlockedAllIncludingPauseAd
            )
        )
    )
}
