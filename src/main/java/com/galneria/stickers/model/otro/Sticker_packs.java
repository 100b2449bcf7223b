/*
 * Holds one sticker pack: text fields for identity, tray image, publisher contact and policy
 * links, an avoid_cache flag and a list of Stickers. The JSONObject constructor fills it from one
 * entry of the catalogue's sticker_packs array and builds each sticker through the Stickers
 * constructor. toWhatsAppJson turns the pack back into a JSONObject with the same keys and nests
 * each sticker's own object under stickers. StickerResponse drives both directions, while the
 * no-argument constructor and the setters let a pack be built by hand.
 */
package com.galneria.stickers.model.otro;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sticker_packs {


	/**
	 * Text fields default to the empty string, so a pack parsed from a null or sparse object still
	 * serializes without nulls.
	 */
	private String identifier = "";
	private String name = "";
	private String publisher = "";
	private String tray_image_file = "";
	private String image_data_version = "";
	private boolean avoid_cache;


	private String publisher_email = "";
	private String publisher_website = "";
	private String privacy_policy_website = "";
	private String license_agreement_website = "";

	private ArrayList<Stickers> stickers = new ArrayList<>();

	/**
	 * Leaves every field at its default: empty strings, false and an empty sticker list.
	 */
	public Sticker_packs() {

	}

	public Sticker_packs(JSONObject jsonObject) {
		// A null object, which optJSONObject returns for a non-object array entry, yields a pack
		// with all defaults.
		if (jsonObject == null) {
			avoidNull();
			return;
		}

		// Each text field is copied only when its key is present and not JSON null; optString
		// turns a number or boolean into text, so an identifier of 7 is stored as "7".
		if (!jsonObject.isNull("identifier")) {
			this.identifier  =  jsonObject.optString("identifier");
		}

		if (!jsonObject.isNull("name")) {
			this.name  =  jsonObject.optString("name");
		}

		if (!jsonObject.isNull("publisher")) {
			this.publisher  =  jsonObject.optString("publisher");
		}

		if (!jsonObject.isNull("tray_image_file")) {
			this.tray_image_file  =  jsonObject.optString("tray_image_file");
		}

		if (!jsonObject.isNull("image_data_version")) {
			this.image_data_version  =  jsonObject.optString("image_data_version");
		}


		// optBoolean gives false when the key is missing, null or not readable as a boolean, so no
		// isNull check is needed here.
		this.avoid_cache = jsonObject.optBoolean("avoid_cache");

		if (!jsonObject.isNull("publisher_email")) {
			this.publisher_email  =  jsonObject.optString("publisher_email");
		}

		if (!jsonObject.isNull("publisher_website")) {
			this.publisher_website  =  jsonObject.optString("publisher_website");
		}

		if (!jsonObject.isNull("privacy_policy_website")) {
			this.privacy_policy_website  =  jsonObject.optString("privacy_policy_website");
		}

		if (!jsonObject.isNull("license_agreement_website")) {
			this.license_agreement_website  =  jsonObject.optString("license_agreement_website");
		}


        // A missing or non-array stickers value leaves the list empty; elements are parsed in
        // array order.
        JSONArray array = jsonObject.optJSONArray("stickers");
        if (array != null){
            for (int x = 0; x < array.length(); x++) {
                this.stickers.add(new Stickers(array.optJSONObject(x)));
            }
        }
	}

	/**
	 * Package-private, so it is called from within this package, such as by StickerResponse; the
	 * map holds avoid_cache as a Boolean, so it comes out as a JSON boolean rather than text.
	 */
	JSONObject toWhatsAppJson() {
		HashMap<String, Object> wrappers = new HashMap<>();
		wrappers.put("identifier", identifier);
		wrappers.put("name", name);
		wrappers.put("publisher", publisher);
		wrappers.put("tray_image_file", tray_image_file);
		wrappers.put("image_data_version", image_data_version);
		wrappers.put("avoid_cache", avoid_cache);
		wrappers.put("publisher_email", publisher_email);
		wrappers.put("publisher_website", publisher_website);
		wrappers.put("privacy_policy_website", privacy_policy_website);
		wrappers.put("license_agreement_website", license_agreement_website);

		// Keys come from a HashMap, so their order in the output is not fixed.
		JSONObject whatsAppJson = new JSONObject(wrappers);

		try {

			JSONArray  jsonArray = new JSONArray();
            // Stickers keep the order of the list, which is the order in which they were parsed or
            // set.
            for (Stickers sticker : stickers){
				jsonArray.put(sticker.toWhatsAppJson());
			}

			whatsAppJson.put("stickers",jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return whatsAppJson;
	}

	private void avoidNull() {

	}

	@Override
	public String toString() {
		return "\n\tSticker_packs" +
				"\n\t{" +
				"\n\t\t\"identifier\" = \"" + identifier + "\"," +
    			"\n\t\t\"name\" = \"" + name + "\"," +
    			"\n\t\t\"publisher\" = \"" + publisher + "\"," +
    			"\n\t\t\"tray_image_file\" = \"" + tray_image_file + "\"," +
    			"\n\t\t\"image_data_version\" = \"" + image_data_version + "\"," +
    			"\n\t\t\"avoid_cache\" = " + avoid_cache + "," +
    			"\n\t\t\"publisher_email\" = \"" + publisher_email + "\"," +
    			"\n\t\t\"publisher_website\" = \"" + publisher_website + "\"," +
    			"\n\t\t\"privacy_policy_website\" = \"" + privacy_policy_website + "\"," +
    			"\n\t\t\"license_agreement_website\" = \"" + license_agreement_website + "\"," +
			    "\n\t\t\"stickers\" = " + stickers +
				"\n\t}";
	}


	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getTray_image_file() {
		return tray_image_file;
	}

	public void setTray_image_file(String tray_image_file) {
		this.tray_image_file = tray_image_file;
	}

	public String getImage_data_version() {
		return image_data_version;
	}

	public void setImage_data_version(String image_data_version) {
		this.image_data_version = image_data_version;
	}

	public boolean getAvoid_cache() {
		return avoid_cache;
	}

	public void setAvoid_cache(boolean avoid_cache) {
		this.avoid_cache = avoid_cache;
	}

	public String getPublisher_email() {
		return publisher_email;
	}

	public void setPublisher_email(String publisher_email) {
		this.publisher_email = publisher_email;
	}

	public String getPublisher_website() {
		return publisher_website;
	}

	public void setPublisher_website(String publisher_website) {
		this.publisher_website = publisher_website;
	}

	public String getPrivacy_policy_website() {
		return privacy_policy_website;
	}

	public void setPrivacy_policy_website(String privacy_policy_website) {
		this.privacy_policy_website = privacy_policy_website;
	}

	public String getLicense_agreement_website() {
		return license_agreement_website;
	}

	public void setLicense_agreement_website(String license_agreement_website) {
		this.license_agreement_website = license_agreement_website;
	}

	/**
	 * Returns the live list, so edits made through it change what toWhatsAppJson writes.
	 */
	public ArrayList<Stickers> getStickers() {
		return stickers;
	}

	public void setStickers(ArrayList<Stickers> stickers) {
		this.stickers = stickers;
	}


}
