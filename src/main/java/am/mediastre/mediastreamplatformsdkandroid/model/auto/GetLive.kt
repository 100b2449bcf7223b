/*
 * Live item whose _id may be null, while name, slug and thumbnail are non-null strings.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetLive(val _id: String?, val name: String, val slug: String, val thumbnail: String)
