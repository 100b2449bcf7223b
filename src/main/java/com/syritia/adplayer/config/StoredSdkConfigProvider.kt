package com.syritia.adplayer.config

import android.content.Context
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayermp.BuildConfig
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.config.UserConfig
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.RetryStrategy
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess
import com.syritia.adplayermp.utils.retryOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URI

/**
 * The config kept from the last download; usable before the DI container is set up.
 */
internal interface StoredSdkConfigProvider {
    fun getStoredConfig(persistentStorageFactory: PersistentStorageFactory, context: Context): SdkConfig
}

internal object StoredSdkConfigProviderObject : StoredSdkConfigProvider {
    internal const val KEY_SDK_CONFIG = "sdkConfig"

    /**
     * The config server's address: the system property `com.syritia.adplayer.configUrl` when set,
     * else [BuildConfig.CONFIG_URL] (on the [onFixedHost] server when that is set).
     */
    internal val configUrl: String
        get() = System.getProperty("com.syritia.adplayer.configUrl") ?: BuildConfig.CONFIG_URL.onFixedHost()

    private const val TAG_SCRIPT_URL = "https://tags.sdk-backend.example/player"

    /**
     * The tag server's address: the system property `com.syritia.adplayer.tagScriptUrl` when
     * set, else the tag server's own.
     */
    internal val tagScriptUrl: String
        get() = System.getProperty("com.syritia.adplayer.tagScriptUrl") ?: TAG_SCRIPT_URL.onFixedHost()

    override fun getStoredConfig(persistentStorageFactory: PersistentStorageFactory, context: Context): SdkConfig =
        getStoredConfig(persistentStorageFactory.getDefaultStorage(context))

    fun getStoredConfig(storage: PersistentStorage): SdkConfig =
        SdkConfigParser.parse(storage.getString(KEY_SDK_CONFIG)) ?: SdkConfigParser.DEFAULT
}

/**
 * Setting for runs on this machine: with the system property `com.syritia.adplayer.fixedHosts`
 * (e.g. http://127.0.0.1:8080) a URL on a host that the SDK names outright (config, tags, the
 * default config's tracking, analytics, crash and playlist URLs) goes to that server instead,
 * keeping its path and query. Without it the URL stays as it is.
 */
internal fun String.onFixedHost(): String {
    val server = System.getProperty("com.syritia.adplayer.fixedHosts")?.let { URI(it) } ?: return this
    val url = URI(this)
    return URI(server.scheme, null, server.host, server.port, url.path, url.query, null).toString()
}

internal fun initSdkConfigProvider() {
    lock.lock { di.registerSingleton(SdkConfigProvider::class, null) { SdkConfigProviderImpl() } }
}

/**
 * Starts from the stored config; [refreshConfig] downloads a new one, stores it and hands it on.
 */
internal class SdkConfigProviderImpl : SdkConfigProvider {
    private val TAG = SdkConfigProvider::class.simpleName.toString()

    private val storage: PersistentStorage by lazy { lock.lock { di.get(PersistentStorage::class) } }
    private val networkProvider: NetworkProvider by lazy { lock.lock { di.get(NetworkProvider::class) } }
    private val coroutineScope by lazy {
        CoroutineScope(lock.lock { di.get(CoroutineContextProvider::class) }.io)
    }

    private val _config = MutableStateFlow(StoredSdkConfigProviderObject.getStoredConfig(storage))
    override val config: StateFlow<SdkConfig> = _config

    private var userConfig: UserConfig? = null

    override fun onUserConfig(userConfig: UserConfig) {
        this.userConfig = userConfig
    }

    override fun refreshConfig(analyticsDataProvider: AnalyticsDataProvider) {
        val body = JSONObject(analyticsDataProvider.getData()).apply {
            userConfig?.userIdentifier?.let { put("userIdentifier", it) }
        }.toString()
        coroutineScope.launch {
            retryOperation(config.value.configDownloadRetries, 0L, config.value.configDownloadRetryBaseMilli,
                RetryStrategy.EXPONENTIAL, true) {
                networkProvider.post<PlatformJson>(StoredSdkConfigProviderObject.configUrl) {
                    this.body = body
                }.onSuccess {
                    val raw = it.toString()
                    SdkConfigParser.parse(raw)?.let { newConfig ->
                        storage.putString(StoredSdkConfigProviderObject.KEY_SDK_CONFIG, raw)
                        _config.value = newConfig
                        log(TAG, "refreshConfig: new config $newConfig")
                    }
                }.onFailure {
                    log(TAG, "refreshConfig: download failed: $it")
                    launch { retry() }
                }
            }
        }
    }
}
