/*
 * A Boolean stream that reports, for each upstream font-family map, whether every family has
 * settled. Nothing runs until collect is called.
 */
package com.valnolio.inthegametv.utils

import com.valnolio.inthegametv.utils.RemoteFontManager.FontFamily
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AwaitFontsFlow(private val upstream: Flow<Map<String, FontFamily>>) : Flow<Boolean> {
     override suspend fun collect(collector: FlowCollector<Boolean>) {
          upstream.collect(AwaitFontsCollector(collector))
     }
}
