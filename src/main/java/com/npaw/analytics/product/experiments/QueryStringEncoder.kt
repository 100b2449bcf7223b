/*
 * Turns one map entry into a "key=value" query fragment, URL-encoding both key and value as UTF-8,
 * for use as a joinToString transform.
 */
package com.npaw.analytics.product.experiments

import java.net.URLEncoder

internal object QueryStringEncoder : (Map.Entry<String, String>) -> CharSequence {
    override fun invoke(pair: Map.Entry<String, String>): CharSequence {
        val encodedKey = URLEncoder.encode(pair.key, "UTF-8")
        val encodedValue = URLEncoder.encode(pair.value, "UTF-8")
        return "$encodedKey=$encodedValue"
    }
}
