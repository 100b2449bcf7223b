package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * Part of the config api response that no code reads yet; Gson skips its fields.
 */
class Ads
