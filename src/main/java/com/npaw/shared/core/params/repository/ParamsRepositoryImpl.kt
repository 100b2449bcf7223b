/*
 * Finds, through reflection, the methods carrying a Param annotation on each object from
 * ParamsProviders, groups them by parameter key, ranks them by priority, and serves parameter
 * values by calling them. refreshProviders rebuilds both maps under the instance lock and swaps
 * them in whole; it runs once from the constructor. destroy empties the maps and blocks any later
 * refresh. getParams and getParam read the current map without that lock and, for each key, take
 * the first provider that yields a value, so higher-priority providers win and lower ones act as
 * fallbacks. Failed calls or conversions are logged and count as a missing value.
 */
package com.npaw.shared.core.params.repository

import com.npaw.shared.core.params.Param
import com.npaw.shared.core.params.Provider
import com.npaw.shared.extensions.Log
import com.npaw.shared.extensions.Logger
import com.npaw.shared.utils.StringUtils
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

internal open class ParamsRepositoryImpl(
    private val paramsProviders: ParamsProviders,
    private val logger: Logger = Log.core,
    private val stringUtils: StringUtils,
) : ParamsRepository {

    /**
     * Maps each param key to its providers, sorted by descending priority. The map is replaced as
     * a whole rather than mutated, so readers see either the old map or the new one.
     */
    private var providerParamsMap: Map<String, List<Provider>> = HashMap<String, List<Provider>>()

    private var providers: List<Any> = ArrayList<Any>()

    private val destroyed = AtomicBoolean(false)

    init {
        initProviders()
    }

    private fun initProviders() {
        refreshProviders()
    }

    @Synchronized
    override fun refreshProviders() {
        // Once destroyed, refresh returns without rebuilding, so the emptied maps stay empty.
        if (destroyed.get()) {
            return
        }

        val mutableProviderParamsMap = HashMap<String, MutableList<Provider>>()

        val mutableProviders = ArrayList<Any>().apply {
            addAll(paramsProviders.providers)
        }
        mutableProviders.forEach { provider ->
            registerProvider(provider, mutableProviderParamsMap)
        }
        // Orders higher priority first, so priorities 5 and 2 sort as 5 then 2. Equal priorities
        // compare as 0, and Collections.sort is stable, so ties keep the order in which methods
        // were found.
        val comparator = Comparator<Provider> { o1, o2 ->
            if (o1.annotation.priority == o2.annotation.priority) {
                0
            } else if (o1.annotation.priority > o2.annotation.priority) {
                -1
            } else {
                1
            }
        }

        mutableProviderParamsMap.forEach { (_, v) ->
            Collections.sort(v, comparator)
        }

        // Assigned only after building and sorting finish, so a partly built map is never
        // published.
        providers = mutableProviders
        providerParamsMap = mutableProviderParamsMap
    }

    @Synchronized
    override fun destroy() {
        // getAndSet makes a second destroy call a no-op.
        if (destroyed.getAndSet(true)) {
            return
        }
        providers = emptyList()
        providerParamsMap = Collections.unmodifiableMap(HashMap())
    }

    private fun registerProvider(
        provider: Any,
        mutableProviderParamsMap: HashMap<String, MutableList<Provider>>,
    ) {
        // Each method from the class and its superclasses below Any becomes a Provider if it has a
        // Param annotation, either directly or through a same-signature superclass or interface
        // method. One provider object can supply several keys.
        getAllMethods(provider::class.java).forEach { method ->
            findParamAnnotation(method)?.let { annotation ->
                mutableProviderParamsMap.getOrPut(annotation.key) { mutableListOf() }
                    .add(
                        Provider(
                            annotation,
                            method,
                            provider
                        )
                    )
            }
        }
    }

    override fun getParams(
        params: List<String>,
        extraParams: Map<String, String>
    ): Map<String, String> {
        val hashMap = HashMap<String, String>()

        params.forEach { paramKey ->
            providerParamsMap[paramKey]?.forEach providerForParamKey@{ provider ->
                if (hashMap.containsKey(paramKey)) {
                    return@providerForParamKey
                }
                val paramValue = safeInvokeParamProvider(
                    provider,
                    paramKey
                ) ?: return@providerForParamKey

                val paramStringValue = safeToString(paramValue, paramKey)

                if (paramStringValue != null) {
                    hashMap[provider.annotation.key] = paramStringValue
                }
            }
        }

        // Extra params go in last, so they override provider values that have the same key.
        hashMap.putAll(extraParams)

        return hashMap
    }

    override fun getParam(param: String): Any? {
        var newValue: Any? = null
        // Returns the raw value without string conversion, and the first non-null result stops
        // further calls. An unknown key gives null.
        providerParamsMap[param]?.forEach forProvider@{ provider ->
            if (newValue != null) {
                return@forProvider
            }
            newValue = safeInvokeParamProvider(provider, param)
        }
        return newValue
    }

    private fun safeInvokeParamProvider(provider: Provider, paramKey: String): Any? {
        var paramValue: Any? = null

        try {
            // Called with no arguments, so a method that needs arguments throws; that is caught
            // and logged like any other failure.
            paramValue = provider.method.invoke(provider.provider)
        } catch (t: Throwable) {
            var targetException = t
            // Reflection wraps exceptions thrown inside the provider method, and unwrapping them
            // logs the real cause.
            if (t is InvocationTargetException) {
                targetException = t.targetException ?: t
            }
            logger.warn("Error getting param:$paramKey (${targetException::class.java.simpleName}): ${targetException.message}")
        }
        return paramValue
    }

    private fun safeToString(value: Any, paramKey: String): String? {

        var valueString: String?

        try {
            valueString = stringUtils.toString(value)
        } catch (t: Throwable) {
            logger.warn("Error converting param:$paramKey to string (${t::class.java.simpleName}): ${t.message}")
            valueString = null
        }

        return valueString
    }

    private fun getAllMethods(clazz: Class<*>): List<Method> {
        val methods = mutableListOf<Method>()

        // 1. Add declared methods from the class itself with error handling for missing dependencies
        try {
            methods.addAll(clazz.declaredMethods)
        } catch (e: NoClassDefFoundError) {
            logger.warn("Failed to get declared methods for ${clazz.simpleName}: ${e.message}")
        } catch (e: LinkageError) {
            logger.warn("Linkage error getting declared methods for ${clazz.simpleName}: ${e.message}")
        }

        // 2. Walk up the class hierarchy
        var superClass = clazz.superclass
        while (superClass != null && superClass != Any::class.java) {
            try {
                // A SecurityException stops the walk and returns the methods collected so far,
                // while other errors skip only this class.
                methods.addAll(superClass.declaredMethods)
            } catch (e: SecurityException) {
                // If we can't access, we shouldn't try to walk further up
                return methods
            } catch (e: NoClassDefFoundError) {
                // Skip this superclass if we can't access dependency
                logger.warn("Failed to get declared methods for ${superClass.simpleName}: ${e.message}")
            } catch (e: LinkageError) {
                logger.warn("Linkage error getting declared methods for ${superClass.simpleName}: ${e.message}")
            } catch (t: Throwable) {
                logger.warn("Error getting declared methods for ${superClass.simpleName}: ${t.message}")
            }
            superClass = superClass.superclass
        }

        return methods
    }

    private fun findParamAnnotation(method: Method): Param? {
        // 1. Check if the current class has the annotation (this is usually the first check)
        method.getAnnotation(Param::class.java)?.let { return it }

        // 2. Check if a superclass (other than Any) has the annotation
        val superClass = method.declaringClass.superclass
        // Only the direct superclass is checked, and getMethod finds public methods only.
        if (superClass != null && superClass != Any::class.java) {
            try {
                val superMethod =
                    superClass.getMethod(method.name, *method.parameterTypes)
                superMethod.getAnnotation(Param::class.java)?.let { return it }
            } catch (e: NoSuchMethodException) {
                // Ignore, just continue to check interfaces
            }
        }

        // 3. Check if any directly implemented interface has the annotation
        method.declaringClass.interfaces.forEach { interfaceClass ->
            try {
                val interfaceMethod =
                    interfaceClass.getMethod(method.name, *method.parameterTypes)
                interfaceMethod.getAnnotation(Param::class.java)?.let { return it }
            } catch (e: NoSuchMethodException) {
                // Ignore, just continue to check other interfaces
            }
        }

        return null
    }
}
