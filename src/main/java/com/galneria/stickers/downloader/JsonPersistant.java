package com.galneria.stickers.downloader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.galneria.stickers.App;
import com.galneria.stickers.model.otro.StickerResponse;
import com.pm.logs.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the sticker packs' contents.json in the app's files (stickers/contents.json), in the form
 * the sticker apps read, and records its version.
 */
public class JsonPersistant {
    public static final String DIR = "stickers";
    public static final String CONTENTS_JSON = "contents.json";

    private final Context context;

    /** A null context stands for the app's. */
    public JsonPersistant(@Nullable Context context) {
        this.context = context != null ? context : App.getAPP();
    }

    public File contentsJson() {
        return new File(new File(context.getFilesDir(), DIR), CONTENTS_JSON);
    }

    public void storeContentsJson(StickerResponse response) {
        File file = contentsJson();
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(response.toWhatsAppJson().getBytes(StandardCharsets.UTF_8));
            StickerResponse.storeVersion();
        } catch (IOException e) {
            Logger.log(e);
        }
    }
}
