package am.mediastre.mediastreamplatformsdkandroid

/**
 * EventBus event that hands the audio service a new mini player config for its notification.
 */
data class UpdateNotificationEvent(val config: MediastreamMiniPlayerConfig)
