/*
 * Lets Retrofit send plain values and MyBody objects as request bodies, and read response bodies
 * back as plain values. Retrofit asks each factory in turn for a converter for the declared type,
 * and a null answer tells it to try the next factory. Request types are tested by class, so MyBody
 * is matched before the scalar case. Response types are matched by exact class, with each
 * primitive listed next to its box.
 */
package com.galneria.live.comun

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts strings, primitives and their boxes, and MyBody values to request bodies, and response
 * bodies to strings, primitives and their boxes.
 */
internal class ScalarsConverterFactory private constructor() : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? = when {
        // isAssignableFrom matches any class that implements MyBody, not only the interface
        // itself; a parameterized type is not a Class, so it falls through to the next case.
        type is Class<*> && MyBody::class.java.isAssignableFrom(type) -> ScalarRequestBodyConverter.MY_BODY_INSTANCE
        // Both sides of PRIMITIVES count here: a parameter declared as int matches through the
        // keys, and one declared as Integer matches through the values.
        type == String::class.java || type in PRIMITIVES.keys || type in PRIMITIVES.values -> ScalarRequestBodyConverter.INSTANCE
        else -> null
    }

    /**
     * Types are compared by exact equality, so a subclass or a generic type gets null, and
     * Retrofit moves on to another factory.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = when (type) {
        String::class.java -> ScalarResponseBodyConverters.StringResponseBodyConverter.INSTANCE
        java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> ScalarResponseBodyConverters.BooleanResponseBodyConverter.INSTANCE
        java.lang.Byte.TYPE, java.lang.Byte::class.java -> ScalarResponseBodyConverters.ByteResponseBodyConverter.INSTANCE
        Character.TYPE, Character::class.java -> ScalarResponseBodyConverters.CharacterResponseBodyConverter.INSTANCE
        java.lang.Double.TYPE, java.lang.Double::class.java -> ScalarResponseBodyConverters.DoubleResponseBodyConverter.INSTANCE
        java.lang.Float.TYPE, java.lang.Float::class.java -> ScalarResponseBodyConverters.FloatResponseBodyConverter.INSTANCE
        Integer.TYPE, Integer::class.java -> ScalarResponseBodyConverters.IntegerResponseBodyConverter.INSTANCE
        java.lang.Long.TYPE, java.lang.Long::class.java -> ScalarResponseBodyConverters.LongResponseBodyConverter.INSTANCE
        java.lang.Short.TYPE, java.lang.Short::class.java -> ScalarResponseBodyConverters.ShortResponseBodyConverter.INSTANCE
        else -> null
    }

    companion object {
        /** Each primitive type with its box. */
        private val PRIMITIVES: Map<Type, Type> = mapOf(
            java.lang.Boolean.TYPE to java.lang.Boolean::class.java,
            java.lang.Byte.TYPE to java.lang.Byte::class.java,
            Character.TYPE to Character::class.java,
            java.lang.Double.TYPE to java.lang.Double::class.java,
            java.lang.Float.TYPE to java.lang.Float::class.java,
            Integer.TYPE to Integer::class.java,
            java.lang.Long.TYPE to java.lang.Long::class.java,
            java.lang.Short.TYPE to java.lang.Short::class.java,
        )

        fun create() = ScalarsConverterFactory()
    }
}
