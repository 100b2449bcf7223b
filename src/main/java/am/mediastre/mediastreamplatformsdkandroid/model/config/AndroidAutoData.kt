/*
 * Gson-mapped holder for a list of ConfigMain streams, which stays null until the list is set.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AndroidAutoData {
    @SerializedName("streams")
    @Expose
    var streams: List<ConfigMain>? = null
}
