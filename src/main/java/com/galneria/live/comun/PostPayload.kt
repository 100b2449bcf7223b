/*
 * Carries one event and turns it into a flat JSON object through toJsonString, the MyBody method
 * that ScalarRequestBodyConverter calls when it builds a JSON request body.
 */
package com.galneria.live.comun

import android.text.format.DateFormat
import android.util.Log
import java.sql.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Default arguments are evaluated at each construction, so an instance built without dateTime
 * records the moment it was created.
 */
data class PostPayload(var adId: String = UniqueID.KEY_ADVERTISING_ID.getID(), var cogId: String = UniqueID.KEY_COGNITO_ID.getID(),
                       var dateTime: Long = System.currentTimeMillis(), var provider: String?,
                       var eventId: String, var map: Map<String, String>, var app: String = "vivo"): MyBody {

    init {
        CoroutineScope(Job() + Dispatchers.Main).launch {
        }
    }

    override fun toJsonString(): String {
        // LinkedHashMap keeps insertion order, so the caller's entries come first and the fixed
        // keys follow them.
        with(LinkedHashMap<String,String?>()) {
            putAll(map)
            remove("cogid") //Evitar duplicar el "cogid", al enviar el JSON
            // These keys are added after the caller's map, so they override any entry with the
            // same key; a "cogId" entry in map is replaced by the cogId field.
            putAll(mapOf("cogId" to cogId, "datetime" to DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(dateTime)).toString(),
                                                                    "eventId" to eventId, "proveedor" to provider, "app" to app))

            // JSONObject is built from this ordered map, with an indent factor of 0.
            val jsonString = JSONObject(this).toString(0)
            Log.d("myLog", jsonString)

            return jsonString
        }
    }
}
