/*
 * Opens a custom URL only if it passes URL validation, and invalid URLs are silently ignored. TV
 * devices show the URL in the personal area pop-up, and other devices redirect to it.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.UrlUtils

internal fun handleDeeplinkIfPossible(
    customURL: String,
    view: ITGOverlayView,
    initiatorId: String,
) {
    if (UrlUtils.isValidUrl(customURL)) {
        if (DeviceUtils.isTV(view.context)) {
            view.popUpController.displayPersonalAreaView(initiatorId, customURL)
        } else {
            view.redirectUrl(customURL)
        }
    }
}
