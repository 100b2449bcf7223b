/*
 * Turns each map of font families into a Boolean readiness signal and forwards it to the wrapped
 * collector, one Boolean per map received.
 */
package com.valnolio.inthegametv.utils

import com.valnolio.inthegametv.utils.RemoteFontManager.FontFamily
import com.valnolio.inthegametv.utils.RemoteFontManager.FontState
import kotlinx.coroutines.flow.FlowCollector

class AwaitFontsCollector(
   val collector: FlowCollector<Boolean>
) : FlowCollector<Map<String, FontFamily>> {
     override suspend fun emit(value: Map<String, FontFamily>) {
          // Done once every font family has either finished loading or failed
          val isDone = value.values.all {
               // An empty map counts as done, because all returns true when there are no elements.
               it.state is FontState.LOADED || it.state is FontState.ERROR
          }
          collector.emit(isDone)
     }
}
