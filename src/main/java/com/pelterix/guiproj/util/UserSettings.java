package com.pelterix.guiproj.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.prefs.Preferences;

import lombok.extern.slf4j.Slf4j;

/**
 * Static access to a fixed node under the user preferences root. Every key below is stored in that
 * one node.
 */
@Slf4j
public class UserSettings {
	// Preference keys
	public static final String SELECTED_FOLDER = "selected-folder";
	public static final String EULA = "EULA-20210104";
	public static final String EULA_ACCEPTED = "ACCEPTED";
	public static final String EULA_REJECTED = "REJECTED";
	public static final String EULA_LICENSE_BASE64_STRING = "EULA-license-base64-string";
	public static final String RELAX_FILE_HEADER_IMMEDIATE_ORIGIN_VALIDATION_FLAG = "relax-file-header-immediate-origin-validation-flag";
	public static final String IMPORT_VALIDATION_FLAG = "import-validation-flag";
	public static final String ABA_VALIDATION_FLAG = "ABA-validation-flag";
	public static final String ABA_PARTIAL_VALIDATION_FLAG = "ABA-partial-validation-flag";
	public static final String LAST_TRANSACTION_IS_OFFSET_FLAG = "last-transaction-is-OFFSET-flag";
	public static final String ABA_URL = "ABA-URL";
	public static final String ABA_BANK_ID = "ABA-BANK-ID";
	public static final String ABA_COMPANY_CODE = "ABA-COMPANY-CODE";
	public static final String CSV_DIALOG_DEFAULTS = "CSV_DIALOG_DEFAULTS";
	public static final String CSV_DIALOG_DIR_PATH = "CSV_DIALOG_DIR_PATH";

	public static String get(final String key, final String defaultValue) {
		return getPref().get(key, defaultValue);
	}

	public static void put(final String key, final String value) {
		log.trace("UserSettings:put -- invoked...");
		getPref().put(key, value);
	}
	
	/**
	 * Returns defaultValue when the stored string is neither "true" nor "false", ignoring case.
	 */
	public static boolean get(final String key, final boolean defaultValue) {
		return getPref().getBoolean(key, defaultValue);
	}

	/**
	 * The object is stored as a json string
	 * @param key preference key
	 * @param obj object to store
	 * @return the stored json
	 */
	public static String putObject(final String key, final Object obj) {
		Gson gson = new Gson();
		String json = gson.toJson(obj); 
		log.trace("putObject -- json: {}", json);

		getPref().put(key, json);
		return json;
	}
	
	
	/**
	 * The object is stored as a json string, here we convert it back.
	 * @param key preference key
	 * @param t type of the stored object
	 * @return the stored object, or null if none is stored
	 */
	public static <T> T getObject(final String key, final TypeToken<T> t) {
		
		// An absent key yields null JSON, which Gson turns into a null result.
		String json = getPref().get(key, null);
		T objectFromJSON = null;
	
		Gson gson = new Gson();
		// The TypeToken carries generic type arguments, so collections come back with their
		// element types rather than as raw maps.
		objectFromJSON = gson.fromJson(json, t.getType());
		if(objectFromJSON != null) 
			log.trace(objectFromJSON.toString());
		
		return objectFromJSON;
	}

	public static void remove(final String key) {
		getPref().remove(key);
		
	}

	
	public static void put(final String key, final boolean value) {
		getPref().putBoolean(key, value);
	}

	private static Preferences getPref() {
		log.trace("UserSettings:getPref -- invoked...");
		// The node is created on first access and looked up again on every call.
		return Preferences.userRoot().node("NachaTech");
	}

}
