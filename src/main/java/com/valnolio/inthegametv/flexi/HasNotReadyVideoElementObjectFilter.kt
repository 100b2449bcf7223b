/*
 * A predicate that is true only for FlexiObjectComponent; null and all other values give false.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

object HasNotReadyVideoElementObjectFilter : (Any?) -> Boolean {
    override operator fun invoke(it: Any?): Boolean {
        return it is FlexiObjectComponent
    }
}
