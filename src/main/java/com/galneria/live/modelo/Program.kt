/*
 * Holds one program's playback, scheduling and analytics fields as mutable nullable properties and
 * passes them between Android components as a Parcelable. The secondary constructor and
 * writeToParcel are a matched pair: each field is written and read back in one fixed sequence,
 * starting with backNotification, and CREATOR sends unparcelling to that constructor.
 * formatoFirebase builds an analytics map by seeding it from general and then layering the
 * firebase_ fields and names on top through append, so later keys overwrite earlier ones.
 * Subclasses extend the parcel by putting their own fields after this class's.
 */
package com.galneria.live.modelo

import android.os.Parcel
import android.os.Parcelable
import com.google.android.repitedalarm.BackNotificationContentResolver

/**
 * Open so subclasses can reuse the parcel layout; the no-arg constructor leaves every field null
 * except position (0) and safeModeConfig (false).
 */
open class Program() : Parcelable {

    var id: String? = null
    var title: String? = null
    var tipoContenido: String? = null
    var contenidoUrl: String? = null
    var teaser: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var isLive: Boolean? = null
    var isBlocked: Boolean? = null
    var src: String? = null
    var adunitid: String? = null
    var vast: String? = null
    var vivo: String? = null
    var position: Long? = 0
    var activeNotification: Boolean? = null
    var channelName: String? = null
    var image: String? = null
    var screenname: String? = null
    var firebase_tipo: String? = null
    var firebase_seccion: String? = null
    var firebase_subseccion: String? = null
    var firebase_video: String? = null
    var firebase_videoaviso: String? = null
    var firebase_screen: String? = null
    var firebase_canal: String? = null
    var firebase_programa: String? = null
    var nombre_video: String? = null
    var firebase_subsubseccion: String? = null
    var assetkey: String? = null
    var videoAssetId: String? = null
    var safeModeConfig:Boolean? = false
    var backNotification: BackNotificationContentResolver? = null
    /**
     * Reads must mirror writeToParcel one for one; inserting, removing or reordering a field on
     * only one side shifts every later read onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        backNotification = parcel.readParcelable(BackNotificationContentResolver::class.java.classLoader)
        id = parcel.readString()
        title = parcel.readString()
        tipoContenido = parcel.readString()
        contenidoUrl = parcel.readString()
        teaser = parcel.readString()
        // Boxed numbers and booleans go through readValue so a null written by writeValue comes
        // back as null; the safe cast also yields null if the stored value has another type.
        startTime = parcel.readValue(Long::class.java.classLoader) as? Long
        endTime = parcel.readValue(Long::class.java.classLoader) as? Long
        isLive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isBlocked = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        src = parcel.readString()
        adunitid = parcel.readString()
        vast = parcel.readString()
        vivo = parcel.readString()
        position = parcel.readValue(Long::class.java.classLoader) as? Long
        activeNotification = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        channelName = parcel.readString()
        image = parcel.readString()
        screenname = parcel.readString()
        firebase_tipo = parcel.readString()
        firebase_seccion = parcel.readString()
        firebase_subseccion = parcel.readString()
        firebase_video = parcel.readString()
        firebase_videoaviso = parcel.readString()
        firebase_screen = parcel.readString()
        firebase_canal = parcel.readString()
        firebase_programa = parcel.readString()
        nombre_video = parcel.readString()
        firebase_subsubseccion = parcel.readString()
        assetkey = parcel.readString()
        videoAssetId = parcel.readString()
        safeModeConfig = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Strings use writeString and boxed values use writeValue because both encode null, so
     * nullable fields survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(backNotification, flags)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(tipoContenido)
        parcel.writeString(contenidoUrl)
        parcel.writeString(teaser)
        parcel.writeValue(startTime)
        parcel.writeValue(endTime)
        parcel.writeValue(isLive)
        parcel.writeValue(isBlocked)
        parcel.writeString(src)
        parcel.writeString(adunitid)
        parcel.writeString(vast)
        parcel.writeString(vivo)
        parcel.writeValue(position)
        parcel.writeValue(activeNotification)
        parcel.writeString(channelName)
        parcel.writeString(image)
        parcel.writeString(screenname)
        parcel.writeString(firebase_tipo)
        parcel.writeString(firebase_seccion)
        parcel.writeString(firebase_subseccion)
        parcel.writeString(firebase_video)
        parcel.writeString(firebase_videoaviso)
        parcel.writeString(firebase_screen)
        parcel.writeString(firebase_canal)
        parcel.writeString(firebase_programa)
        parcel.writeString(nombre_video)
        parcel.writeString(firebase_subsubseccion)
        parcel.writeString(assetkey)
        parcel.writeString(videoAssetId)
        parcel.writeValue(safeModeConfig)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    // The last non-null of screenname, channelName, firebase_screen decides the starting map
    fun general(): MutableMap<String, String> {
        var start: MutableMap<String, String> = mutableMapOf()


        screenname?.let { start = mutableMapOf("firebaseScreen" to it) }
        channelName?.let { start = mutableMapOf("name" to it) }
        firebase_screen?.let { start = mutableMapOf("firebaseScreen" to it) }

        return start
    }

     /**
      * Skips null and blank values and otherwise overwrites any entry already under the key, so
      * among calls that share a key the last non-blank value wins.
      */
     fun append(map: MutableMap<String, String>, key: String, value: String?) {
        value?.takeIf { it.isNotBlank() }?.let { map[key] = it }
    }
     /**
      * Returns an empty map when screenname, channelName and firebase_screen are all null, even if
      * other firebase_ fields are set. Example: screenname "A", firebase_screen "S",
      * firebase_video "V" and nombre_video "N" give firebaseScreen "S" and video "N", because the
      * second append for each key overwrites the first.
      */
     fun formatoFirebase(): MutableMap<String, String> {
        var firebases = general()
        if(firebases.isEmpty()){
            return mutableMapOf()
        }
        append(firebases, "firebaseScreen", screenname)
        append(firebases, "firebaseScreen", firebase_screen)
        append(firebases, "tipo", firebase_tipo)
        append(firebases, "seccion", firebase_seccion)
        append(firebases, "subseccion", firebase_subseccion)
        append(firebases, "subsubseccion", firebase_subsubseccion)
        append(firebases, "canal", firebase_canal)
        append(firebases, "programa", firebase_programa)
        append(firebases, "video", firebase_video)
        append(firebases, "VideoAviso", firebase_videoaviso)
        // Adds name next to firebaseScreen when general seeded the map from a screen field instead
        // of channelName.
        append(firebases, "name", channelName)
        append(firebases, "video", nombre_video)
        return firebases
    }

    /**
     * trimIndent strips the shared leading indentation and the blank first and last lines, leaving
     * one field per line.
     */
    override fun toString(): String {
        return """
             Program(id=$id,
             title=$title,
             tipoContenido=$tipoContenido,
             contenidoUrl=$contenidoUrl,
             teaser=$teaser,
             startTime=$startTime,
             endTime=$endTime,
             isLive=$isLive,
             isBlocked=$isBlocked,
             src=$src,
             adunitid=$adunitid,
             vast=$vast,
             vivo=$vivo,
             position=$position,
             activeNotification=$activeNotification,
             channelName=$channelName,
             image=$image,
             screenname=$screenname,
             firebase_tipo=$firebase_tipo,
             firebase_seccion=$firebase_seccion,
             firebase_subseccion=$firebase_subseccion,
             firebase_video=$firebase_video,
             firebase_videoaviso=$firebase_videoaviso,
             firebase_screen=$firebase_screen,
             firebase_canal=$firebase_canal,
             firebase_programa=$firebase_programa,
             nombre_video=$nombre_video,
             firebase_subsubseccion=$firebase_subsubseccion,
             assetkey=$assetkey,
             videoAssetId=$videoAssetId,
             backNotification=$backNotification,
             safeModeConfig=$safeModeConfig)
        """.trimIndent()
    }

    /**
     * Android finds this companion through the static CREATOR field when it unparcels a Program.
     */
    companion object CREATOR : Parcelable.Creator<Program> {
        override fun createFromParcel(parcel: Parcel): Program {
            return Program(parcel)
        }

        /**
         * Gives back a sized array of nulls, as the Creator contract expects for typed-array
         * reads.
         */
        override fun newArray(size: Int): Array<Program?> {
            return arrayOfNulls(size)
        }
    }
}
