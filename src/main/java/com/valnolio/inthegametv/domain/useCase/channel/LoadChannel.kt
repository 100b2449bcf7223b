/*
 * Loads a channel for a verified slug and turns the repository's result into a flow of Success or
 * Failure resources, and also decides whether remote logging is switched on. The execute method
 * first logs the init parameters in a separate coroutine. It then either fails at once, when the
 * verified slug is null or empty, or maps each value the repository emits. On both failure paths
 * the runtime vars are reset, and the logging mode comes from the base channel named
 * "test-channel". On success the mode comes from the loaded channel's own settings.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import android.util.Base64
import com.google.gson.Gson
import com.valnolio.inthegametv.data.repository.DebugRepositoryImpl
import com.valnolio.inthegametv.domain.model.LoadChannelPayload
import com.valnolio.inthegametv.domain.model.logs.ChannelData
import com.valnolio.inthegametv.domain.model.logs.ChannelDataWrapper
import com.valnolio.inthegametv.domain.model.logs.InitParams
import com.valnolio.inthegametv.domain.model.logs.InitParamsLog
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.debug.ClearRemoteLogs
import com.valnolio.inthegametv.domain.useCase.debug.SendRemoteLogs
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class LoadChannel(
    private val channelRepository: ChannelRepository,
    private val sendRemoteLogs: SendRemoteLogs,
    private val clearRemoteLogs: ClearRemoteLogs,
    private val preparePauseAdUnit: PreparePauseAdUnit,
    private val debugRepository: DebugRepository
) : FlowUseCase<LoadChannel.LoadChannelParams, LoadChannelPayload>(Dispatchers.IO) {

    override fun execute(parameters: LoadChannelParams): Flow<Resource<LoadChannelPayload>> {
        // Destructuring is positional, so it follows the field order of LoadChannelParams;
        // swapping two fields of the same type, such as screenWidth and screenHeight, would
        // silently mix up these names.
        val (
            accountId,
            channelSlug,
            verifiedChannelSlug,
            isRefresh,
            extraDataSlugs,
            verifiedExtraDataSlugs,
            screenWidth,
            screenHeight,
            foreignId,
            vars,
            saveData
        ) = parameters

        // Clear injection logs if this was a regular load
        if (!isRefresh) {
            // This runs when execute is called, before the returned flow is collected, so the logs
            // are cleared even if no one ever collects.
            channelRepository.clearInjectionLogs()
        }

        return flow {

            // Launched in its own scope rather than the flow's, so the init log is neither awaited
            // nor cancelled together with the collector.
            CoroutineScope(Dispatchers.IO).launch {
                Logger.quickLog(
                    InitParamsLog(
                        InitParams(
                            accountId = accountId,
                            channelSlug = verifiedChannelSlug ?: "",
                            userBroadcasterForeignID = foreignId,
                            vars = vars,
                            primaryChannel = channelSlug,
                            virtualChannelsBeforeFiltering = extraDataSlugs,
                            virtualChannels = verifiedExtraDataSlugs,
                            libVersion = "2.6.38"
                        )
                    )
                )
            }

            // A null or empty verified slug fails without calling the repository; the runtime vars
            // become an empty map so that values from an earlier channel do not linger.
            if (verifiedChannelSlug.isNullOrEmpty()) {
                channelRepository.setRuntimeVars(mapOf())

                // coroutineScope suspends until the logging check and processLogsFlow finish, so
                // the failure is emitted only after the logging mode has been set.
                coroutineScope {
                    checkIfAltLoggingEnabled(foreignId)
                        .also { processLogsFlow(altLoggingEnabled = it) }
                }

                emit(
                    Resource.Failure(
                        throwable = IllegalStateException("Channel's verification failed")
                    )
                )
            } else {
                // An empty verified list is passed as null, so listOf() becomes null while
                // listOf("a") is kept as it is.
                val finalExtraDataSlugs =
                    if (verifiedExtraDataSlugs?.isEmpty() == true) null else verifiedExtraDataSlugs

                // The vars are turned into JSON by Gson and then into Base64 with DEFAULT flags,
                // which add line breaks, so a map such as {} is sent as the encoded bytes of "{}".
                val encodedVars = Base64.encodeToString(
                    Gson().toJson(vars).toByteArray(),
                    Base64.DEFAULT
                )
                // The init time is the wall-clock time at which the flow is collected, not the
                // time execute was called.
                val remoteTimestampMs = System.currentTimeMillis()

                channelRepository.loadChannel(
                    accountId = accountId,
                    channelSlug = verifiedChannelSlug,
                    extraDataSlugs = finalExtraDataSlugs,
                    clientVars = encodedVars,
                    initTime = remoteTimestampMs
                ).map {
                    // A null emission counts as a load failure and repeats the same reset and
                    // logging check as the verification failure, once for every null emitted.
                    if (it == null) {
                        channelRepository.setRuntimeVars(mapOf())

                        coroutineScope {
                            checkIfAltLoggingEnabled(foreignId)
                                .also { processLogsFlow(altLoggingEnabled = it) }
                        }

                        return@map Resource.Failure(
                            throwable = IllegalStateException("Couldn't load the channel")
                        )
                    } else {
                        Logger.quickLog(
                            ChannelDataWrapper(
                                ChannelData(it.channelDetails)
                            )
                        )

                        // saveData defaults to true, so size, details and vars are stored unless a
                        // caller turns it off.
                        if (saveData) {
                            // Save channel data locally
                            channelRepository.setCurrentVideoSize(screenWidth, screenHeight)
                            channelRepository.saveCurrentChannel(it.channelDetails)
                            channelRepository.setRuntimeVars(vars)
                        }

                        // The pause ad unit is prepared on every successful load, whether or not
                        // the data was saved.
                        preparePauseAdUnit.invoke(Unit)

                        // Prepare the logs queue based on the channel's logging settings
                        val altLoggingEnabled = it.channelDetails.shouldSendLogs(foreignId)
                        processLogsFlow(altLoggingEnabled = altLoggingEnabled)

                        return@map Resource.Success(value = it)
                    }
                }.let { emitAll(it) }
            }
        }
    }

    /**
     * When enabled, log sending is launched without being awaited and the mode becomes ENABLED at
     * once; when disabled, clearing is awaited before the mode becomes DISABLED.
     */
    private suspend fun processLogsFlow(altLoggingEnabled: Boolean) {
        if (altLoggingEnabled) {
            CoroutineScope(Dispatchers.IO).launch {
                sendRemoteLogs.invoke(Unit)
            }
            debugRepository.setLoggerMode(DebugRepositoryImpl.LoggerMode.ENABLED)
        } else {
            clearRemoteLogs.invoke(Unit)
            debugRepository.setLoggerMode(DebugRepositoryImpl.LoggerMode.DISABLED)
        }
    }

    /**
     * Only the base channel whose channel field equals "test-channel" decides the result; if there
     * is no such entry, logging is off.
     */
    private suspend fun checkIfAltLoggingEnabled(foreignId: String?): Boolean {
        val baseChannels = channelRepository.loadBaseChannels()

        return baseChannels.find {
            it.channel == "test-channel"
        }.let { baseChannel ->
            baseChannel?.shouldSendLogs(foreignId) ?: false
        }
    }

    data class LoadChannelParams(
        val accountId: String,
        val channelSlug: String,
        val verifiedChannelSlug: String?,
        val isRefresh: Boolean,
        val extraDataSlugs: List<String>?,
        val verifiedExtraDataSlugs: List<String>?,
        val screenWidth: Int,
        val screenHeight: Int,
        val foreignId: String?,
        val vars: Map<String, Any>,
        val saveData: Boolean = true
    )
}
