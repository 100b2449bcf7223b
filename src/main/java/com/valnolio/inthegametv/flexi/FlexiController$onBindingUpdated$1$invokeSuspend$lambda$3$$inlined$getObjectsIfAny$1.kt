/*
 * Predicate matching any value that is a FlexiObjectComponent, returning false for null.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

object FlexiControllerObjectComponentFilter : Function1<Any?, Boolean> {
    override fun invoke(it: Any?): Boolean {
        return it is FlexiObjectComponent
    }
}
