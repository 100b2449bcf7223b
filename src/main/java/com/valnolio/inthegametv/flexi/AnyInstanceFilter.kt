/*
 * Predicate accepting any non-null value; only null fails the Any check.
 */
package com.valnolio.inthegametv.flexi

object AnyInstanceFilter : (Any?) -> Boolean {
    override fun invoke(instance: Any?): Boolean = instance is Any
}
