/*
 * Singleton factory returning a new FlexiMappingResolver on each call, with no caching.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.FlexiMappingResolver

internal object FlexiMappingResolverProvider : () -> FlexiMappingResolver {
    override fun invoke() = FlexiMappingResolver()
}
