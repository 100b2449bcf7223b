/*
 * Shows a QR code generated from a URL inside a lifecycle-aware frame layout, and exposes its
 * container for initial focus. Construction inflates the binding. configure then runs on the
 * view's lifecycle scope: it stores the activity, initiator ID and URL, sets RTL or LTR layout
 * from the translation, and finally launches QR generation into the image view. The bitmap arrives
 * asynchronously, so the image stays empty until that inner job finishes, and stays empty if
 * generation yields null.
 */
package com.valnolio.inthegametv.interaction

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.valnolio.inthegametv.databinding.ViewPersonalAreaBinding
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import com.valnolio.inthegametv.utils.QRUtils
import com.valnolio.inthegametv.utils.Translation

class ITGPersonalAreaView : LifecycleAwareFrameLayout, ITGFocusableView {
    internal lateinit var binding: ViewPersonalAreaBinding

    private var activity: Activity? = null

    var initiatorId: String? = null
        private set
    internal var url: String? = null

    private val translation: Translation = Translation(context)

    /**
     * The context and attribute-set constructors inflate the layout; binding stays unset for the
     * other constructor until loadLayout runs.
     */
    constructor(
        context: Context
    ) : super(context) {
        loadLayout()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        loadLayout()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    private fun loadLayout() {
        binding = ViewPersonalAreaBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Reads binding, so it throws if accessed on a view whose layout was never loaded.
     */
    override val initialFocusView: View
        get() = binding.container

    internal fun configure(
        id: String,
        url: String,
        activity: Activity? = null
    ) = executeAsync {
        this@ITGPersonalAreaView.activity = activity
        this@ITGPersonalAreaView.initiatorId = id
        this@ITGPersonalAreaView.url = url
        setLayoutDirection()
        setupInitialViewState(url)
    }

    private fun setLayoutDirection() {
        layoutDirection = if (translation.isRTL()) {
            LAYOUT_DIRECTION_RTL
        } else LAYOUT_DIRECTION_LTR
    }

    /**
     * Launches a separate job instead of generating inline, so configure's job can finish before
     * the QR bitmap is set.
     */
    private suspend fun setupInitialViewState(url: String) {
        executeAsync {
            with(QRUtils) { url.genQR() }?.let { binding.qrCodeView.setImageBitmap(it) }
        }
    }

}
