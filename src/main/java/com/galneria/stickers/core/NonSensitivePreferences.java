package com.galneria.stickers.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.galneria.stickers.App;

/** Preferences that hold nothing secret: the sticker packs' versions and download state. */
public final class NonSensitivePreferences {

    private NonSensitivePreferences() {
    }

    public static SharedPreferences Stikers() {
        return App.getAPP().getSharedPreferences("stickers", Context.MODE_PRIVATE);
    }

    public static final class STIKERS_KEYS {
        /** The version of the stored contents.json. */
        public static final String VERSION = "version";
        /** The version of the zip of the packs that is wanted. */
        public static final String VERSION_ZIP = "version_zip";
        /** The version of the zip of the packs that is installed. */
        public static final String VERSION_OLD_ZIP = "version_old_zip";
        /** A zip download is in progress. */
        public static final String MUST_DOWNDLOAD_ZIP_FLAG = "must_download_zip";
        /** The DownloadManager id of that download. */
        public static final String ID_DOWNLOAD_IDENTIFIER = "id_download_identifier";

        private STIKERS_KEYS() {
        }
    }
}
