/*
 * A service locator: each top-level function takes the shared lock and forwards to the container
 * `di`, which keeps registrations keyed by class and optional name. `DependencyInjection.init`
 * must run first, because `di` is lateinit and every call reads it. The `inject` variants only
 * wrap the lookup in a Lazy, so the lookup happens on first access, outside the lock taken by the
 * call; `provide` takes the lock again at that point. The `OrNull` variants give null when no
 * registration matches.
 */
package com.syritia.adplayermp.di

import com.syritia.adplayermp.platform.PlatformLock
import com.syritia.adplayermp.platform.isAssignableFrom
import com.syritia.adplayermp.platform.isInterface
import kotlin.reflect.KClass

/**
 * Assigned only by `DependencyInjection.init`; reading it before then throws
 * UninitializedPropertyAccessException.
 */
@PublishedApi
internal lateinit var di: DependencyInjection

@JvmField
@PublishedApi
internal val lock = PlatformLock()

/**
 * While false, `register` never calls `getCanBeInjected`, so any class is accepted.
 */
private const val VALIDATE_REGISTRATION = false

/**
 * Registering again under the same class and name replaces the old entry, along with any singleton
 * it had cached.
 */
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

/**
 * Only a failure while building the Lazy is caught here; the lookup itself runs later, when the
 * value is read.
 */
inline fun <reified T : DiProvidable> injectOrNull(named: String? = null): Lazy<T?> {
    return lock.lock {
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

/**
 * Gives null both for a missing registration and for any Throwable thrown by the lookup or the
 * creator.
 */
inline fun <reified T : DiProvidable> getOrNull(named: String? = null): T? {
    return lock.lock {
        try {
            di.getOrNull(T::class, named)
        } catch (t: Throwable) {
            null
        }
    }
}

/**
 * T comes from the caller's expected type; the cast to it is unchecked.
 */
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
        // For example, named "main" resolves the ("main") entry, while null falls back to the
        // unnamed one.
        named?.run { di.inject(cls, named) }
            ?: di.inject(cls)
    }
}

private fun isInterface(kClass: KClass<*>): Boolean {
    return kClass.isInterface()
}

/**
 * Consulted only by `register`, and only when VALIDATE_REGISTRATION is true.
 */
private fun getCanBeInjected(kClass: KClass<*>): Boolean {
    return isInterface(kClass) || kClass.isAssignableFrom(DiProvidableClass::class)
}

/**
 * The container behind [di]: singletons are created on first lookup and kept, factories create a
 * new instance on every lookup. Registrations are keyed by class and optional name.
 */
class DependencyInjection {
    private class Registration(val singleton: Boolean, val creator: () -> Any) {
        var instance: Any? = null

        /**
         * A singleton runs its creator on the first call and returns the cached instance after
         * that; a factory runs the creator on every call.
         */
        fun provide(): Any = if (singleton) instance ?: creator().also { instance = it } else creator()
    }

    /**
     * (Foo::class, null) and (Foo::class, "a") are separate keys, so a named and an unnamed
     * registration can sit side by side.
     */
    private val registrations = mutableMapOf<Pair<KClass<*>, String?>, Registration>()

    companion object {
        // Replaces any existing container, which drops all earlier registrations and cached
        // singletons.
        fun init() {
            lock.lock { di = DependencyInjection() }
        }
    }

    private fun register(cls: KClass<*>, named: String?, singleton: Boolean, creator: () -> Any) {
        if (VALIDATE_REGISTRATION && !getCanBeInjected(cls)) {
            throw IllegalArgumentException("${cls.simpleName} can't be injected")
        }
        registrations[cls to named] = Registration(singleton, creator)
    }

    fun <T : DiProvidable> registerSingleton(cls: KClass<T>, named: String?, creator: () -> T) =
        register(cls, named, true, creator)

    fun <T : DiProvidable> registerFactory(cls: KClass<T>, named: String?, creator: () -> T) =
        register(cls, named, false, creator)

    fun unregister(cls: KClass<*>, named: String?) {
        registrations.remove(cls to named)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> provide(cls: KClass<*>, named: String?): T? =
        lock.lock { registrations[cls to named]?.provide() as T? }

    fun <T : DiProvidable> get(cls: KClass<T>, named: String? = null): T = getAny(cls, named)

    @PublishedApi
    internal fun <T> getAny(cls: KClass<*>, named: String?): T =
        provide(cls, named) ?: throw IllegalStateException("${cls.simpleName} ($named) is not registered")

    fun <T : DiProvidable> getOrNull(cls: KClass<T>, named: String?): T? = provide(cls, named)

    inline fun <reified T : DiProvidable> getOrNull(): T? = getOrNull(T::class, null)

    /**
     * The registration only has to exist by the time `value` is first read, not when this is
     * called.
     */
    fun <T : DiProvidable> inject(cls: KClass<T>, named: String? = null): Lazy<T> = lazy { getAny(cls, named) }

    inline fun <reified T : DiProvidable> inject(): Lazy<T> = inject(T::class)

    fun <T : DiProvidable> injectOrNull(cls: KClass<T>, named: String?): Lazy<T?> = lazy { provide(cls, named) }
}

// Lookups by a class known only at run time; the caller's expected type gives T.
@PublishedApi
internal fun <T> DependencyInjection.get(cls: KClass<*>, named: String?): T = getAny(cls, named)

@PublishedApi
internal fun <T> DependencyInjection.inject(cls: KClass<*>): Lazy<T> = lazy { getAny<T>(cls, null) }

@PublishedApi
internal fun <T> DependencyInjection.inject(cls: KClass<*>, named: String): Lazy<T> = lazy { getAny<T>(cls, named) }
