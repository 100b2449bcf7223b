/*
 * Bridges a live connection (a lazily created StorketManager) to host callbacks, passing pushed
 * interactions on only while live mode is on. initLiveIfNeeded asks IsLiveChannelFactory whether
 * the channel is live, then opens or closes the connection to match. Opening sets the context,
 * installs the listener, then connects. Flexi and sequence pushes are saved through update use
 * cases and logged with their timestamp. They reach displayInteractionDelegate only when that log
 * call returns false.
 */
package com.valnolio.inthegametv

import android.content.Context
import com.valnolio.inthegametv.data.InjectionLog
import com.valnolio.inthegametv.data.LeaderboardMode
import com.valnolio.inthegametv.data.SortingType
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.AddInjectionLogIfAbsentFactory
import com.valnolio.inthegametv.di.IsLiveChannelFactory
import com.valnolio.inthegametv.di.UpdateFlexiFactory
import com.valnolio.inthegametv.di.UpdateSequenceExtendedFactory
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.model.ChatMessage
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.SequenceExtended
import com.valnolio.inthegametv.domain.useCase.activity.UpdateFlexi
import com.valnolio.inthegametv.domain.useCase.activity.UpdateSequenceExtended
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.network.live.LiveManager
import com.valnolio.inthegametv.network.live.StorketManager
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Controlador para manejar la inyección en vivo de interacciones.
 */
internal class ITGLiveInjectionController(
    private val lifecycleScope: CoroutineScope,
    private val isChannelInitializedDelegate: () -> Boolean,
    private val updateInfoDelegate: suspend (sortingType: SortingType, mode: LeaderboardMode) -> Unit,
    private val refreshDataDelegate: () -> Unit,
    private val displayInteractionDelegate: suspend (key: String, type: String, options: InteractionOptions) -> Unit
) {

    /**
     * Read by both inject callbacks; written by setLiveMode and by initLiveIfNeeded.
     */
    private var liveMode = true

    private val liveManager: LiveManager by lazy {
        StorketManager(lifecycleScope)
    }

    fun setLiveMode(live: Boolean) {
        Logger.d(this.javaClass.simpleName, "setLiveMode $live")
        liveMode = live
    }


    fun close() {
        liveManager.close()
    }

    /**
     * Runs initLiveIfNeeded in lifecycleScope; the returned Job lets the caller wait for it or
     * cancel it.
     */
    fun initLiveIfNeededAsync(context: Context, accountId: String, channelDetails: ChannelDetails): Job = lifecycleScope.launch {
        initLiveIfNeeded(context, accountId, channelDetails)
    }

    /**
     * Four cases: closed and live sets liveMode true and connects; closed and not live sets it
     * false; open and not live closes and sets it false; open and live changes nothing, keeping
     * the current liveMode.
     */
    suspend fun initLiveIfNeeded(context: Context, accountId: String, channelDetails: ChannelDetails) {
        val isLive = IsLiveChannelFactory().invoke(Unit)
        Logger.d(this.javaClass.simpleName,"initPusherIfNeeded, $isLive")
        if (liveManager.isClosed()){
            if (isLive) {
                liveMode = true
                startLive(context, accountId, channelDetails)
            } else {
                liveMode = false
            }
        } else {
            if (!isLive) {
                liveManager.close()
                liveMode = false
            }
        }
    }

    /**
     * Context and listener are set before connect so both are already in place when the connection
     * starts.
     */
    private fun startLive(context: Context, accountId: String, channelDetails: ChannelDetails) {
        Logger.d(this.javaClass.simpleName, "startPusher")
        liveManager.context = context
        setupLiveListener()
        liveManager.connect(accountId, channelDetails.slug, LibraryModule.environment)
    }

    private fun setupLiveListener() {
        liveManager.listener = object : LiveManager.LiveListener {
            override suspend fun refreshData(){
                refreshDataDelegate()
            }

            override suspend fun injectFlexi(flexi: Flexi, options: InteractionOptions, timestamp: Long) {
                // With live mode off, the push is dropped before anything is saved or logged.
                if (!liveMode) return
                // A flexi that fails validateHideAnswered is neither saved nor shown; sequences
                // have no such check.
                if (!IActivity.validateHideAnswered(flexi, options.hideAnswered)) return
                // The flexi is saved even when the log check below then skips displaying it.
                UpdateFlexiFactory().invoke(UpdateFlexi.Param(flexi))
                if (AddInjectionLogIfAbsentFactory().invoke(InjectionLog(flexi.id, timestamp))) return
                // The type passed to the host is the lowercase "flexi"; sequences pass "sequence".
                displayInteractionDelegate(flexi.id, "FLEXI".lowercase(), options)
            }

            override suspend fun injectSequence(sequenceExtended: SequenceExtended, options: InteractionOptions, timestamp: Long) {
                if (!liveMode) return
                val sequenceId = sequenceExtended.sequence.id
                UpdateSequenceExtendedFactory().invoke(UpdateSequenceExtended.Param(sequenceExtended))
                if (AddInjectionLogIfAbsentFactory().invoke(InjectionLog(sequenceId, timestamp))) return
                displayInteractionDelegate(sequenceId, "SEQUENCE".lowercase(), options)
            }

            // Chat messages are received but ignored.
            override suspend fun didReceiveMessage(message: ChatMessage) {

            }
        }
    }
}
