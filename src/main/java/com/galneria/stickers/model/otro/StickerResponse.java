/*
 * Parses the sticker catalogue JSON into a StickerResponse that holds two store links and a list
 * of Sticker_packs, and turns it back into JSON through toWhatsAppJson, which asks each pack for
 * its own object. As a Retrofit Converter, convert reads the whole body and hands it to
 * creteAndStore. That method parses the text and saves it through JsonPersistant when saving is
 * forced or when the incoming version is newer than the one kept in NonSensitivePreferences. The
 * version is a static field shared by every instance, so the last document parsed sets it for all
 * of them.
 */
package com.galneria.stickers.model.otro;

import com.galneria.stickers.core.NonSensitivePreferences;
import com.galneria.stickers.downloader.JsonPersistant;
import com.pm.logs.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class StickerResponse implements Converter<ResponseBody,StickerResponse> {

	/**
	 * Starts at Integer.MIN_VALUE, the same default getStoredVersion uses, and keeps its previous
	 * value when a parsed document has no version key.
	 */
	public static int version = Integer.MIN_VALUE;

	private String android_play_store_link = "";
	private String ios_app_store_link = "";
	private ArrayList<Sticker_packs> sticker_packs = new ArrayList<>();


	public StickerResponse create(JSONObject jsonObject) {
		if (jsonObject == null) {
			avoidNull();
			return this;
		}

		// isNull is true both for a missing key and for a JSON null, so absent fields keep their
		// defaults; optInt gives 0 for a value it cannot read as a number.
		if (!jsonObject.isNull("version")) {
			StickerResponse.version  =  jsonObject.optInt("version");
		}

		if (!jsonObject.isNull("android_play_store_link")) {
			this.android_play_store_link  =  jsonObject.optString("android_play_store_link");
		}

		if (!jsonObject.isNull("ios_app_store_link")) {
			this.ios_app_store_link  =  jsonObject.optString("ios_app_store_link");
		}


        JSONArray array = jsonObject.optJSONArray("sticker_packs");
        if (array != null) {
            // Packs are appended, so calling create twice on one instance adds the second list
            // after the first; a non-object entry becomes a pack with default fields.
            for (int x = 0; x < array.length(); x++) {
                this.sticker_packs.add(new Sticker_packs(array.optJSONObject(x)));
            }
        }
		return this;
	}

	@Override
	public StickerResponse convert(ResponseBody body) throws IOException {
		// Reads the whole body as text; an IOException from reading it propagates to Retrofit.
		return creteAndStore(body.string());
	}

	/**
	 * Malformed text throws in the JSONObject constructor before create runs, so the exception is
	 * only logged and the instance comes back unchanged.
	 */
	public StickerResponse creteAndStore(String jsonStickers,boolean... forceStore ) {
		try {
			create(new JSONObject(jsonStickers));
			Logger.log("");
			// If nothing is stored and the document has no version, both sides are
			// Integer.MIN_VALUE and nothing is saved unless forceStore[0] is true; with 3 stored
			// and 4 incoming the contents are saved, with 3 incoming they are not.
			if( (forceStore.length > 0 && forceStore[0]) || getStoredVersion()  < version)
				new JsonPersistant(null).storeContentsJson(this);
		}catch (JSONException excepcion) {
			Logger.log(excepcion);
		}
		return this;
	}


	public String toWhatsAppJson() {

		// A HashMap gives no key order, so the field order in the output is not fixed, and version
		// is not written.
		HashMap<String, String> wrappers = new HashMap<>();
		wrappers.put("android_play_store_link", android_play_store_link);
		wrappers.put("ios_app_store_link", ios_app_store_link);

		JSONObject whatsAppJson = new JSONObject(wrappers);

		try {
			JSONArray jsonArray= new JSONArray();
            for (Sticker_packs item : sticker_packs) {
				jsonArray.put(item.toWhatsAppJson());
			}

			whatsAppJson.put("sticker_packs",jsonArray);
		}catch (JSONException excepcion) {
			Logger.log(excepcion);
		}

		try {
			// The indented copy only goes to the log; the returned string is compact.
			Logger.log(whatsAppJson.toString(3));
		}catch (JSONException excepcion) {
			Logger.log(excepcion);
		}

		return whatsAppJson.toString();
	}

	/**
	 * Writes the static version with apply(), which saves asynchronously.
	 */
	public static void storeVersion(int... actualVersion) {
		NonSensitivePreferences.Stikers().edit().
		putInt(NonSensitivePreferences.STIKERS_KEYS.VERSION,StickerResponse.version).apply();
	}

	/**
	 * Returns Integer.MIN_VALUE when nothing has been saved, so any real parsed version compares
	 * as newer.
	 */
	public static int getStoredVersion() {
		int storerVersion =
				NonSensitivePreferences.Stikers().getInt(NonSensitivePreferences.STIKERS_KEYS.VERSION,Integer.MIN_VALUE);
		Logger.log("version actual de los paquetes "+StickerResponse.version );
		return storerVersion;
	}


	private void avoidNull() {

	}

	@Override
	public String toString() {
		return "\n" +
				"StickerResponse" +
				"\n" +
				"{" +
				"\n\t\"android_play_store_link\" = \"" + android_play_store_link + "\"," +
    		    "\n\t\"ios_app_store_link\" = \"" + ios_app_store_link + "\"," +
			    "\n\t\"sticker_packs\" = " + sticker_packs +
				"\n}";
	}

	public String getAndroid_play_store_link() {
		return android_play_store_link;
	}

	public void setAndroid_play_store_link(String android_play_store_link) {
		this.android_play_store_link = android_play_store_link;
	}

	public String getIos_app_store_link() {
		return ios_app_store_link;
	}

	public void setIos_app_store_link(String ios_app_store_link) {
		this.ios_app_store_link = ios_app_store_link;
	}

	/**
	 * Returns the live list, so changes made through it show up in later toWhatsAppJson output.
	 */
	public ArrayList<Sticker_packs> getSticker_packs() {
		return sticker_packs;
	}

	public void setSticker_packs(ArrayList<Sticker_packs> sticker_packs) {
		this.sticker_packs = sticker_packs;
	}


}
