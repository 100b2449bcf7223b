package com.syritia.adplayer.placements

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.web.config.PlayerConfigCloseStyle
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.DeviceInformationResolver
import kotlin.concurrent.withLock

/**
 * The id that tells floating scopes apart: the view's id, or its identity when it has none.
 */
internal fun ViewGroup.getScopeId(): Int = if (id != View.NO_ID) id else System.identityHashCode(this)

internal val ViewGroup.scopeId: Int
    @JvmName("scopeIdOf") get() = getScopeId()

/**
 * Where the floating placements of a floating scope go: over the scope, in its parent. The scope is
 * a scrolling container (setFloatingScope takes no other), which holds one child or its adapter's
 * and scrolls them away.
 */
internal val ViewGroup.floatingLayer: ViewGroup
    get() = parent as? ViewGroup ?: this

/**
 * The layer that the floating manager adds over a floating scope to hold a floating placement
 * (and its close button).
 */
internal class FloatingPlacementWrapper(context: Context) : RelativeLayout(context) {
    var placementLabel: String? = null
}

/**
 * A placement that the floating manager puts over [floatingScope] for the playing tag whose own
 * placement went out of view; its parent is that placement. When the tag's floating config asks
 * for it, a close button beside the player closes floating in this scope.
 */
open class FloatingPlacementView internal constructor(
    private val floatingScope: ViewGroup,
    parentPlacementId: PlacementId,
    allowFloatingAboveParent: Boolean,
    floatingType: FloatingType = FloatingType.DEFAULT
) : AdPlayerPlacementView(floatingScope.context, null, 0, PlacementType.Floating(floatingType), parentPlacementId) {

    private val floatingManager: FloatingManager by lock.lock.withLock { di.inject(FloatingManager::class) }
    private val sdkConfigProvider: SdkConfigProvider by lock.lock.withLock { di.inject(SdkConfigProvider::class) }
    private val deviceInformationResolver: DeviceInformationResolver by lock.lock.withLock {
        di.inject(DeviceInformationResolver::class)
    }

    private var closeButton: View? = null

    /** The layer holding this placement, where the close button goes. */
    protected val parentContainer: ViewGroup?
        get() = parent as? ViewGroup

    init {
        allowFloatingAbove = allowFloatingAboveParent
        if (id == View.NO_ID) id = View.generateViewId()
    }

    override fun addPlayerView(player: PlayerWrapper) {
        super.addPlayerView(player)
        logic.playerTag?.let { showCloseButton(it) }
    }

    private fun showCloseButton(tag: PlayerTag) {
        val container = parentContainer as? RelativeLayout ?: return
        if (closeButton != null || tag.playerConfig.objFloating?.closeBtn != true) return
        val config = sdkConfigProvider.config.value
        val displayData = deviceInformationResolver.displayData
        val size = tag.getCloseButtonSize(config, displayData)
        val button = ImageView(context).apply {
            id = View.generateViewId()
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            contentDescription = "close"
            setOnClickListener { floatingManager.onCloseClicked(tag.tagId, floatingScope) }
        }
        val lp = RelativeLayout.LayoutParams(size, size)
        setCloseButtonPosition(tag.closeButtonPosition, lp, tag.playerConfig.objCloseStyle,
            displayData.getScaled(config.floatingCloseButtonMarginFromPlayer), id)
        container.addView(button, lp)
        closeButton = button
    }

    /**
     * Puts the close button above or below the player, on the side of [closeButtonPosition].
     */
    protected open fun setCloseButtonPosition(
        closeButtonPosition: Position,
        lp: RelativeLayout.LayoutParams,
        closeButtonStyle: PlayerConfigCloseStyle?,
        playerMargin: Int,
        rightAlignId: Int
    ) {
        if (closeButtonPosition.isTop()) {
            lp.addRule(RelativeLayout.ABOVE, id)
            lp.bottomMargin = playerMargin
        } else {
            lp.addRule(RelativeLayout.BELOW, id)
            lp.topMargin = playerMargin
        }
        when (closeButtonPosition) {
            Position.TOP_LEFT, Position.BOTTOM_LEFT -> {
                lp.addRule(RelativeLayout.ALIGN_LEFT, id)
                lp.leftMargin = closeButtonStyle?.left ?: 0
            }
            else -> {
                lp.addRule(RelativeLayout.ALIGN_RIGHT, rightAlignId)
                lp.rightMargin = closeButtonStyle?.right ?: 0
            }
        }
    }

    override fun onPlayerDetached(player: PlayerWrapper) {
        super.onPlayerDetached(player)
        closeButton?.let { parentContainer?.removeView(it) }
        closeButton = null
    }
}

/**
 * The placement that [com.syritia.adplayer.activities.AdPlayerFullscreenActivity] fills its
 * window with.
 */
class FullscreenPlacementView(context: Context) :
    AdPlayerPlacementView(context, null, 0, PlacementType.Fullscreen)
