/*
 * Copies the entries of a name-to-value map onto the mutable properties of a BalancerOptions
 * object with the same names, found by Kotlin reflection. Each value is converted to its
 * property's type first. Unknown names and values that can't be converted are logged and skipped,
 * leaving that option as it was.
 */
package com.npaw.balancer.utils

import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.shared.extensions.Log
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.jvmErasure

/**
 * Applies the options that a decision carries to the balancer's options, by name.
 */
object CustomOptionsProcessor {
    fun applyCustomOptionsToBalancerOptions(options: BalancerOptions, customOptions: Map<String, Any>?) {
        if (customOptions.isNullOrEmpty()) return
        // Only var properties are kept, so a custom option naming a val is reported as unknown.
        val properties = BalancerOptions::class.memberProperties
            .filterIsInstance<KMutableProperty1<BalancerOptions, Any?>>()
            .associateBy { it.name }
        customOptions.forEach { (name, value) ->
            val property = properties[name]
            if (property == null) {
                Log.balancer.warn("Unknown custom option $name")
                return@forEach
            }
            // Numbers and strings are both accepted: 3.7 for an Int gives 3 and "true" for a
            // Boolean gives true, while "yes" gives null and is ignored; list items become
            // strings, and properties of any other type are never set.
            val converted: Any? = when (property.returnType.jvmErasure) {
                Boolean::class -> value as? Boolean ?: value.toString().toBooleanStrictOrNull()
                Long::class -> (value as? Number)?.toLong() ?: value.toString().toLongOrNull()
                Int::class -> (value as? Number)?.toInt() ?: value.toString().toIntOrNull()
                String::class -> value.toString()
                List::class -> (value as? List<*>)?.map { it?.toString() }
                else -> null
            }
            if (converted == null) {
                Log.balancer.warn("Ignoring custom option $name: $value")
            } else {
                property.set(options, converted)
            }
        }
    }
}
