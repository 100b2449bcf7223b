/*
 * Holds process-wide settings that the other modules read when building their services: the
 * application context, a logging flag and the API environment, which defaults to v2_3 until
 * initializeDI is called with another one.
 */
package com.valnolio.inthegametv.di

import android.content.Context
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.Logger

/**
 * Contains instances of the frequently used dependencies.
 */
object LibraryModule {

    @Volatile
    lateinit var applicationContext: Context
    @Volatile
    var enableLogs: Boolean = false
    @Volatile
    var environment: ITGEnvironment = ITGEnvironment.v2_3

    @Synchronized
    fun initializeDI(_applicationContext: Context) {
        // Storing the application context instead of the passed one keeps a passed Activity from
        // being held for the life of the process.
        applicationContext = _applicationContext.applicationContext
    }

    @Synchronized
    fun initializeDI(_applicationContext: Context, _environment: ITGEnvironment) {
        applicationContext = _applicationContext.applicationContext
        environment = _environment
        Logger.d("TEST_INIT", "initializeDI " + _environment)
    }
}
