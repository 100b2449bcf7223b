/*
 * Callable wrapper that runs the given resize action on each invocation.
 */
package com.valnolio.inthegametv.flexi

class ResizeRunner(
	private val doRezize: () -> Unit
) : () -> Unit {
	override operator fun invoke() = doRezize()
}
