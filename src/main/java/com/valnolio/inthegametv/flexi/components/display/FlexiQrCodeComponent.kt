/*
 * Shows a QR code built from a Flexi element's value in an image view. After the base setup, a
 * coroutine in the component's lifecycle scope resolves variables in the value and encodes the
 * result as a black-and-white QR bitmap. It puts that bitmap in the child image view and only then
 * tries to unlock the content state, so anything waiting on this component sees the finished
 * image.
 */
package com.valnolio.inthegametv.flexi.components.display

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.ProcessVariablesFactory
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.QRUtils
import kotlinx.coroutines.launch
import com.valnolio.inthegametv.utils.QRUtils.genBlackWhiteQR

class FlexiQrCodeComponent(
    context: Context
) : FlexiBaseComponent<AppCompatImageView>(context, AppCompatImageView(context)) {

    override fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        super.proceed(
            model,
            waitOnReady,
            mainObjectComponent,
            gifPlayer,
            flexiPresentation,
            flexiController
        )

        // If the value is null, no coroutine starts and this method never reaches tryUnlock, so it
        // releases no content wait.
        model.value?.let {
            // The variable step runs in this coroutine, which belongs to the component's lifecycle
            // scope and is cancelled with that lifecycle.
            lifecycleScope.launch {
                val qrData = ProcessVariablesFactory()(
                    ProcessVariables.Param(it)
                )

                val bitmap = qrData.genBlackWhiteQR()
                childComponent.setImageDrawable(BitmapDrawable(resources, bitmap))

                // This comes after the drawable is set so that waiters are released only once the
                // QR image is visible.
                IFlexiWaitable.tryUnlock(childContentState)
            }
        }
    }
}
