/*
 * Fetches raw flexi text from a URL and passes it to the view's internal injection.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.FetchRawFlexiFactory
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.channel.FetchRawFlexi
import java.net.URL

suspend fun ITGOverlayView.injectFlexi(flexiUrl: URL, view: ITGOverlayView) {
    val result = FetchRawFlexiFactory()
            .invoke(FetchRawFlexi.Param(flexiUrl.toString()))
    // Failed results and successful results with a null value are dropped without injecting
    // anything.
    val success = (result as? Resource.Success<String?>)

    success?.value?.let { data ->
        view.injectFlexiInternal(data)
    }
}
