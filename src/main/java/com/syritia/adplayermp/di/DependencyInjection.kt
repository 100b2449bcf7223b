package com.syritia.adplayermp.di

import com.syritia.adplayermp.platform.PlatformLock
import com.syritia.adplayermp.platform.isAssignableFrom
import com.syritia.adplayermp.platform.isInterface
import kotlin.reflect.KClass

/**
 * Assigned outside these helpers. Every helper below reads it, so calling one before that throws
 * UninitializedPropertyAccessException.
 */
@PublishedApi
internal lateinit var di: DependencyInjection

@JvmField
@PublishedApi
internal val lock = PlatformLock()

private const val VALIDATE_REGISTRATION = false

inline fun <reified T : DiProvidable> registerSingleton(named: String? = null, noinline creator: () -> T) {
    return lock.lock { di.registerSingleton(T::class, named, creator) }
}


inline fun <reified T : DiProvidable> registerFactory(named: String? = null, noinline creator: () -> T) {
    return lock.lock { di.registerFactory(T::class, named, creator) }
}

inline fun <reified T : DiProvidable> unregister(named: String? = null) {
    return lock.lock { di.unregister(T::class, named) }
}

inline fun <reified T : DiProvidable> inject(): Lazy<T> {
    return lock.lock { di.inject(T::class) }
}

inline fun <reified T : DiProvidable> injectOrNull(named: String? = null): Lazy<T?> {
    return lock.lock {
        // Any exception from the lookup call is swallowed and turned into a Lazy that yields null.
        try {
            di.injectOrNull(T::class, named)
        } catch (t: Throwable) {
            lazy { null }
        }
    }
}

inline fun <reified T : DiProvidable> get(): T {
    return lock.lock { di.get(T::class) }
}

inline fun <reified T : DiProvidable> getOrNull(named: String? = null): T? {
    return lock.lock {
        // Any exception from the lookup is swallowed and returned as null.
        try {
            di.getOrNull(T::class, named)
        } catch (t: Throwable) {
            null
        }
    }
}

fun <T : DiProvidable> get(cls: KClass<*>, named: String?): T {
    return lock.lock { di.get(cls, named) }
}

inline fun <reified T : DiProvidable> get(named: String?): T {
    return lock.lock { di.get(T::class, named) }
}

fun <T : DiProvidable> inject(cls: KClass<*>): Lazy<T> {
    return lock.lock { di.inject(cls) }
}

inline fun <reified T : DiProvidable> inject(named: String): Lazy<T> {
    return lock.lock { di.inject(T::class, named) }
}

// Uses the named registration when a name is given, otherwise the unnamed one
fun <T : DiProvidable> inject(cls: KClass<*>, named: String?): Lazy<T> {
    return lock.lock {
        named?.run { di.inject(cls, named) }
            ?: di.inject(cls)
    }
}

private fun isInterface(kClass: KClass<*>): Boolean {
    return kClass.isInterface()
}

private fun getCanBeInjected(kClass: KClass<*>): Boolean {
    return isInterface(kClass) || kClass.isAssignableFrom(DiProvidableClass::class)
}
