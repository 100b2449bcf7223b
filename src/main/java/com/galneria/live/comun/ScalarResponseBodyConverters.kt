/*
 * Groups converters that each read the whole response body as text and turn it into one scalar
 * type. Each has one shared INSTANCE, and the outer class cannot be instantiated.
 * ResponseBody.string() reads the body fully and closes it, so each body can be converted only
 * once.
 */
package com.galneria.live.comun

import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter

internal class ScalarResponseBodyConverters private constructor() {
    internal class BooleanResponseBodyConverter : Converter<ResponseBody, Boolean> {
        override fun convert(value: ResponseBody): Boolean {
            // Boolean.valueOf never throws. It returns true only for "true" in any letter case, so
            // "1", " true" or an empty body give false.
            return java.lang.Boolean.valueOf(value.string())
        }

        companion object {
            val INSTANCE = BooleanResponseBodyConverter()
        }
    }

    internal class ByteResponseBodyConverter : Converter<ResponseBody, Byte> {
        override fun convert(value: ResponseBody): Byte {
            // Only decimal text from -128 to 127 parses; "128" or " 5" throws
            // NumberFormatException.
            return java.lang.Byte.valueOf(value.string())
        }

        companion object {
            val INSTANCE = ByteResponseBodyConverter()
        }
    }

    internal class CharacterResponseBodyConverter : Converter<ResponseBody, Char> {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): Char {
            val body = value.string()
            // A body of "ab" fails here with length 2, and an empty body fails with length 0.
            if (body.length != 1) {
                throw IOException(
                    "Expected body of length 1 for Character conversion but was "
                            + body.length
                )
            }
            return body[0]
        }

        companion object {
            val INSTANCE = CharacterResponseBodyConverter()
        }
    }

    internal class DoubleResponseBodyConverter : Converter<ResponseBody, Double> {
        override fun convert(value: ResponseBody): Double {
            // Text that is not a number, such as "abc", throws NumberFormatException, while "1e3"
            // gives 1000.0.
            return value.string().toDouble()
        }

        companion object {
            val INSTANCE = DoubleResponseBodyConverter()
        }
    }

    internal class FloatResponseBodyConverter : Converter<ResponseBody, Float> {
        override fun convert(value: ResponseBody): Float {
            return value.string().toFloat()
        }

        companion object {
            val INSTANCE = FloatResponseBodyConverter()
        }
    }

    internal class IntegerResponseBodyConverter : Converter<ResponseBody, Int> {
        override fun convert(value: ResponseBody): Int {
            // The value must fit in an Int; "2147483648" overflows and throws
            // NumberFormatException.
            return value.string().toInt()
        }

        companion object {
            val INSTANCE = IntegerResponseBodyConverter()
        }
    }

    internal class LongResponseBodyConverter : Converter<ResponseBody, Long> {
        override fun convert(value: ResponseBody): Long {
            return value.string().toLong()
        }

        companion object {
            val INSTANCE = LongResponseBodyConverter()
        }
    }

    internal class ShortResponseBodyConverter : Converter<ResponseBody, Short> {
        override fun convert(value: ResponseBody): Short {
            // The range is -32768 to 32767, so "40000" throws NumberFormatException.
            return value.string().toShort()
        }

        companion object {
            val INSTANCE = ShortResponseBodyConverter()
        }
    }

    internal class StringResponseBodyConverter : Converter<ResponseBody, String> {
        override fun convert(value: ResponseBody): String {
            // The text is returned unparsed, and an empty body gives "".
            return value.string()
        }

        companion object {
            val INSTANCE = StringResponseBodyConverter()
        }
    }
}
