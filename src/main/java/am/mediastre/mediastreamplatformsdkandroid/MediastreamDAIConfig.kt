package am.mediastre.mediastreamplatformsdkandroid

/**
 * A Google DAI live stream as the stream request answered it: which media (id) and asset, the
 * stream id and manifest, and how often (seconds) its metadata is polled.
 */
class MediastreamDAIConfig(
    var id: String?,
    var assetKey: String?,
    var stream_id: String?,
    var stream_manifest: String?,
    var polling_frequency: Int = 10,
    var environment: Environment = Environment.PRODUCTION
) {
    enum class Environment { DEV, PRODUCTION }
}
