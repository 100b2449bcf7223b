/*
 * Holds the zip download state that is kept in NonSensitivePreferences: the installed version, the
 * target version, an in-progress flag and the DownloadManager id. Each instance is a snapshot.
 * getZipWrapperVersion reads the state, callers change fields, and saveZipWrapperVersion writes
 * all four back, so edits are lost unless saved.
 */
package com.galneria.stickers.retrive

import com.galneria.stickers.core.NonSensitivePreferences
import com.pm.logs.log.Logger

data class ZipVersionControl(
        var oldVersion: String = "old",
        var newVersion: String = "new",
        var actualizacionEnProgreso: Boolean = false,
        var downloadIdentifier: Long = -1
) {
    /**
     * All four fields are written back together, so a caller that changes one field still rewrites
     * the others from its snapshot.
     */
    fun saveZipWrapperVersion() {
        NonSensitivePreferences
                .Stikers()
                .edit()
                .putString(NonSensitivePreferences.STIKERS_KEYS.VERSION_ZIP, newVersion)
                .putString(NonSensitivePreferences.STIKERS_KEYS.VERSION_OLD_ZIP, oldVersion)
                .putBoolean(NonSensitivePreferences.STIKERS_KEYS.MUST_DOWNDLOAD_ZIP_FLAG, actualizacionEnProgreso)
                .putLong(NonSensitivePreferences.STIKERS_KEYS.ID_DOWNLOAD_IDENTIFIER, downloadIdentifier)
                .apply()
    }

    /**
     * A download is due when the versions differ and none is running; for example, "1" and "2"
     * with the flag false gives true, and the same versions with the flag true give false.
     */
    fun deboActualizar(): Boolean {
        return oldVersion != newVersion && !actualizacionEnProgreso
    }

    companion object {
        /**
         * Missing keys fall back to "old", "new", false and -1, which makes deboActualizar true on
         * a fresh install.
         */
        fun getZipWrapperVersion(): ZipVersionControl {
            val sp = NonSensitivePreferences.Stikers()
            val oldV = sp.getString(NonSensitivePreferences.STIKERS_KEYS.VERSION_OLD_ZIP, "old")
                    ?: "old"
            var newV = sp.getString(NonSensitivePreferences.STIKERS_KEYS.VERSION_ZIP, "new")
                    ?: "new"
            val mstUpdate = sp.getBoolean(NonSensitivePreferences.STIKERS_KEYS.MUST_DOWNDLOAD_ZIP_FLAG, false)
            val downLoadId = sp.getLong(NonSensitivePreferences.STIKERS_KEYS.ID_DOWNLOAD_IDENTIFIER, -1)
            val zipWrapperVersion = ZipVersionControl(
                    oldVersion = oldV,
                    newVersion = newV,
                    actualizacionEnProgreso = mstUpdate,
                    downloadIdentifier = downLoadId)
            Logger.log(zipWrapperVersion)
            return zipWrapperVersion
        }
    }

}
