/*
 * Holds the parsed config API response as nullable or defaulted properties, mapped from JSON keys
 * through Gson's @SerializedName. SrcDeserializer builds it in two steps: a plain Gson pass fills
 * every annotated property, then the "src" object of the same JSON is copied into srcList as a
 * key-to-string map. Because every constructor parameter has a default, Kotlin also gives the
 * class a no-argument constructor, so keys missing from the JSON keep the defaults shown here,
 * such as false for the flags. srcList is the only var and the only property without a JSON name,
 * so the deserializer can replace it after construction.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

/**
 * Model Class for config api response, holds the data
 *
 */
class ConfigMain constructor(

    @SerializedName("MDSTRMPID")
    val MDSTRMPID: String? = null,

    @SerializedName("MDSTRMSID")
    val MDSTRMSID: String? = null,

    @SerializedName("MDSTRMUID")
    val MDSTRMUID: String? = null,

    @SerializedName("MDSTRMPID_DVR")
    val MDSTRMPID_DVR: String? = null,

    @SerializedName("itg")
    val itg: Itg? = null,

    @SerializedName("account")
    val account: String? = null,

    @SerializedName("ad_insertion_google")
    val ad_insertion_google: AdInsertionGoogle? = null,

    @SerializedName("ads")
    val ads: Ads? = null,

    @SerializedName("closed_access")
    val closed_access: Boolean = false,

    @SerializedName("hasAW")
    val hasAW: Boolean = false,

    @SerializedName("isAudio")
    val isAudio: Boolean = false,

    @SerializedName("pip")
    val pip: Boolean = false,

    @SerializedName("player")
    val player: Player? = null,

    @SerializedName("preview_thumbnail")
    val preview_thumbnail: String = "",

    @SerializedName("show_status")
    val show_status: Boolean = false,

    @SerializedName("show_timeline_time")
    val show_timeline_time: Boolean = false,

    @SerializedName("show_title")
    val show_title: Boolean = false,

    @SerializedName("speed_in_control_bar")
    val speed_in_control_bar: Boolean = false,

    var srcList : HashMap<String, String> = HashMap(),

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("poster")
    val poster: String? = null,

    @SerializedName("youbora_customs")
    val youbora_customs: YouboraCustoms? = null,

    @SerializedName("prev")
    val prev: String? = null,

    @SerializedName("next")
    val next: String? = null,

    @SerializedName("nextEpisodeTime")
    val nextEpisodeTime: Int? = null,

    @SerializedName("showTitle")
    val showTitle: String? = null,

    @SerializedName("waveform")
    val waveform: String? = null,

    @SerializedName("season")
    val season: String? = null,

    @SerializedName("show_info")
    val show_info: ShowInfo? = null,

    @SerializedName("subtitles")
    val subtitles: List<Subtitle>? = null,

    @SerializedName("dvr")
    val dvrWindowOffset: dvrWindowOffset? = null,

    @SerializedName("comscore")
    val comscore: Comscore? = null,

    @SerializedName("comscore_customs")
    val comscore_customs: HashMap<String, String>? = null,

    @SerializedName("konodrac")
    val konodrac: Konodrac? = null,

    @SerializedName("tags")
    val tags: List<String>? = null,

    @SerializedName("date_created")
    val date: String? = null,

    @SerializedName("description")
    val description: String? = null
){
    // Used only where a Gson instance has it registered for ConfigMain. The Gson() created inside
    // deserialize has no such registration, so parsing there is reflective and does not call back
    // into this class.
    class SrcDeserializer : JsonDeserializer<ConfigMain> {

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ConfigMain {

            // A reflective pass over the whole JSON. No property is named "src", so that object's
            // content reaches the result only through the loop below.
            var configMain = Gson().fromJson(json, ConfigMain::class.java)
            // Replaces whatever the reflective pass may have put into srcList. A "srcList" key in
            // the JSON therefore never survives, and the map holds only entries taken from "src".
            configMain.srcList = HashMap<String, String>()

            // Collect the string-convertible entries of "src" into srcList
            if (json is JsonObject) {
                val jsonObject = json.asJsonObject
                // "src" must be a JSON object. When it is absent, null, a string or an array,
                // srcList stays empty.
                if (jsonObject.has("src") && jsonObject.get("src") is JsonObject) {
                    for ((key, value) in jsonObject.getAsJsonObject("src").entrySet()) {
                        // Nested objects are skipped. Numbers and booleans become their text, so 5
                        // becomes "5". Null values and arrays other than a one-element array of a
                        // primitive are skipped too. Example: {"hls":"a.m3u8","drm":{...}} gives
                        // {hls=a.m3u8}.
                        if (value.isJsonPrimitive || (value.isJsonArray && value.asJsonArray.size() == 1 && value.asJsonArray.get(0).isJsonPrimitive)) {
                            configMain.srcList[key] = value.asString
                        }
                    }
                }
            }
            return configMain
        }
    }
}
