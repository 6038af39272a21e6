package com.tordara.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class UserSettingsResponse {

	/**
	 * Reads the settings pairs of a server reply, a JSON object.
	 *
	 * @return The pairs; empty for a null or unreadable reply.
	 */
	static Map<String, String> unserialize(String response) {
		Map<String, String> data = new HashMap<String, String>();

		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				Iterator<String> keys = json.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					// getString gives numbers and booleans as text.
					data.put(key, json.getString(key));
				}
			}
			catch (JSONException ex) {
				Utils.log("unreadable settings: " + ex.getMessage());
				// One bad value discards every pair, so a reply is taken whole or not at all.
				data.clear();
			}
		}
		return data;
	}
}
