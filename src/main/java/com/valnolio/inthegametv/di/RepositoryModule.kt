/*
 * Wires each domain repository interface to its implementation and exposes each one as a lazily
 * created instance. User data comes from the Room user DAO and ITGPreferences. The channel,
 * activity and analytics repositories receive property references to NetworkManager getters rather
 * than built services, and each invocation of such a reference builds a new client for the current
 * environment. The first access to userRepository opens the database, so initializeDI must have
 * run before it.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.data.repository.ActivityRepositoryImpl
import com.valnolio.inthegametv.data.repository.AnalyticsRepositoryImpl
import com.valnolio.inthegametv.data.repository.ChannelRepositoryImpl
import com.valnolio.inthegametv.data.repository.DebugRepositoryImpl
import com.valnolio.inthegametv.data.repository.SessionSettingsRepositoryImpl
import com.valnolio.inthegametv.data.repository.UserRepositoryImpl
import com.valnolio.inthegametv.data.source.ChannelSourceImpl
import com.valnolio.inthegametv.data.source.UserLocaleSourceImpl
import com.valnolio.inthegametv.data.source.UserRemoteSourceImpl
import com.valnolio.inthegametv.data.source.UserTokenSourceImpl
import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.repository.AnalyticsRepository
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.repository.SessionSettingsRepository
import com.valnolio.inthegametv.domain.repository.UserRepository

/**
 * Contains instances of the frequently used services.
 */
object RepositoryModule {


    /**
     * Combines a local source backed by the user DAO and ITGPreferences, a remote source, and a
     * token source that shares the same ITGPreferences instance.
     */
    private fun provideUserRepository(): UserRepository = UserRepositoryImpl(
            UserLocaleSourceImpl(
                    DatabaseModule.DB.userDao(),
                    ITGPreferencesModule.ITGPreferences),
            UserRemoteSourceImpl(),
            UserTokenSourceImpl(ITGPreferencesModule.ITGPreferences))

    /**
     * Channels use the base service, which gets no ITGPreferences, unlike the activity and
     * analytics services.
     */
    private fun provideChannelRepository(): ChannelRepository =
            ChannelRepositoryImpl(ChannelSourceImpl(NetworkManager::baseService))

    private fun provideSessionSettingsRepository(): SessionSettingsRepository =
                SessionSettingsRepositoryImpl()

    private fun provideActivityRepository(): ActivityRepository =
            ActivityRepositoryImpl(NetworkManager::authorizedService)

    private fun provideAnalyticsRepository(): AnalyticsRepository =
            AnalyticsRepositoryImpl(NetworkManager::analyticsService)

    private fun provideDebugRepository(): DebugRepository =
            DebugRepositoryImpl()

    /**
     * Lazy keeps one instance per process, so for the network repositories a change of environment
     * reaches them only through the getter references they invoke.
     */
    internal val userRepository by lazy { provideUserRepository() }
    internal val channelRepository by lazy { provideChannelRepository() }
    internal val sessionSettingsRepository by lazy { provideSessionSettingsRepository() }
    internal val activityRepository by lazy { provideActivityRepository() }
    internal val analyticsRepository by lazy { provideAnalyticsRepository() }
    internal val debugRepository by lazy { provideDebugRepository()   }
}
