/*
 * Carries a media controller together with a config as one value.
 */
package am.mediastre.mediastreamplatformsdkandroid

import androidx.media3.session.MediaController

data class MessageEvent(val controller: MediaController, val config: VelbeVelConfig)
