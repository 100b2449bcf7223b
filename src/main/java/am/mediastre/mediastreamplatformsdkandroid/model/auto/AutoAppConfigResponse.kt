/*
 * Nested value types describing a config: a graph URL with its headers, and a menu list.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

import com.google.gson.annotations.SerializedName

data class AutoAppConfigResponse(
    val config: Config
) {
    data class Config(
        val graph: Graph,
        val androidAuto: List<AppAutoMenu> = emptyList()
    )

    data class Graph(
        val url: String,
        val headers: Headers
    )

    data class Headers(
        @field:SerializedName("x-client-id")
        val xClientId: String
    )

    data class AppAutoMenu(
        val id: String,
        val title: String,
        val image: String? = null
    )
}
