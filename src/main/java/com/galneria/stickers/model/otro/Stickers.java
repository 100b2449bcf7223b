/*
 * Holds one sticker, its image file name and its emoji list. The constructor reads them from a
 * JSON object, and toWhatsAppJson writes them back under the same two keys; Sticker_packs calls it
 * for each of its stickers.
 */
package com.galneria.stickers.model.otro;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stickers {


	private String image_file = "";
	private ArrayList<String> emojis = new ArrayList<>();

	public Stickers() {

	}

	public Stickers(JSONObject jsonObject) {
		// A null object, from a non-object entry in the stickers array, leaves the empty defaults.
		if (jsonObject == null) {
			avoidNull();
			return;
		}

		if (!jsonObject.isNull("image_file")) {
			this.image_file  =  jsonObject.optString("image_file");
		}


        JSONArray array = jsonObject.optJSONArray("emojis");
        if (array != null) {
            for (int x = 0; x < array.length(); x++ ) {
                // Each entry is read as text with an empty-string fallback, and the emoji order is
                // kept.
                this.emojis.add(array.optString(x,""));
            }
        }
	}


	public JSONObject toWhatsAppJson() {
		HashMap<String, Object> wrappers = new HashMap<>();
		wrappers.put("image_file", image_file);

		JSONObject whatsAppJson = new JSONObject(wrappers);

		try {
			JSONArray jsonArray = new JSONArray(emojis);

			whatsAppJson.put("emojis",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return whatsAppJson;
	}

	private void avoidNull() {

	}

	@Override
	public String toString() {
		return "\n\t\tStickers" +
				"\n\t\t{" +
				"\n\t\t\t\"image_file\" = \"" + image_file + "\"," +
			    "\n\t\t\t\"emojis\" = " + emojis +
				"\n\t\t}";
	}


	public String getImage_file() {
		return image_file;
	}

	public void setImage_file(String image_file) {
		this.image_file = image_file;
	}

	public ArrayList<String> getEmojis() {
		return emojis;
	}

	public void setEmojis(ArrayList<String> emojis) {
		this.emojis = emojis;
	}


}
