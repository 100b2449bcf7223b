/*
 * A suspending function object that returns the opposite of the Boolean it receives.
 */
package com.valnolio.inthegametv.utils

private class AwaitFontsNegation: suspend (Boolean) -> Boolean {
     override suspend fun invoke(value: Boolean): Boolean {
          return !value
     }
}
