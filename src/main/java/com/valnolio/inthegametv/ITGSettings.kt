package com.valnolio.inthegametv

import android.content.Context
import com.valnolio.inthegametv.di.ITGPreferencesModule
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.network.ITGEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Application settings.
 */
class ITGSettings(context: Context) {
    private val preferences: ITGPreferences
    private val userRepository: UserRepository

    /**
     * DI must be initialized before the module properties below are read.
     */
    init {
        LibraryModule.initializeDI(context)
        preferences = ITGPreferencesModule.ITGPreferences
        userRepository = RepositoryModule.userRepository
    }

    constructor(context: Context, environment: ITGEnvironment) : this(context)

    fun clearAll() {
        // Blocks the calling thread until the preferences and stored users are cleared. The IO
        // dispatcher runs the work, but the caller still waits for it.
        runBlocking {
            withContext(Dispatchers.IO) {
                preferences.resetAll()
                userRepository.clearUsers()
            }
        }
    }

    /**
     * Block certain UI element from being shown.
     *
     * @param block set true to block visibility for selected UI element
     * @return true if data committed immediately, false otherwise
     */
    fun setBlockMenu(block: Boolean): Boolean = preferences.setBlockMenu(block)

    /**
     * Block certain UI element from being shown.
     *
     * @param block set true to block visibility for selected UI element
     * @return true if data committed immediately, false otherwise
     */
    fun setBlockSidebar(block: Boolean): Boolean = preferences.setBlockSidebar(block)

    /**
     * Block certain UI element from being shown.
     *
     * @param block set true to block visibility for selected UI element
     * @return true if data committed immediately, false otherwise
     */
    fun setBlockSlip(block: Boolean): Boolean = preferences.setBlockSlip(block)

    /**
     * Block certain UI element from being shown.
     *
     * @param block set true to block visibility for selected UI element
     * @return true if data committed immediately, false otherwise
     */
    fun setBlockNotifications(block: Boolean): Boolean =
        preferences.setBlockNotifications(block)

    /**
     * Unset flags read as false.
     */
    fun getBlockMenu(): Boolean = preferences.getBlockMenu()

    fun getBlockSidebar(): Boolean = preferences.getBlockSidebar()

    fun getBlockSlip(): Boolean = preferences.getBlockSlip()

    fun getBlockNotifications(): Boolean = preferences.getBlockNotifications()
}
