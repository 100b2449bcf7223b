package com.npaw.shared.core.params

/**
 * Marks a method that provides the value of the param [key]. When several providers give the same
 * key, the one with the highest [priority] is asked first.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class Param(val key: String, val priority: Int = 0)
