package com.tordara.analytics;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Settings sent back by the ad-events server with each reply, kept on disk.
 */
class UserSettings {

	private static final String FILE_NAME = "tordara_settings.properties";
	private static final String MAX_AD_EVENTS_PER_FLUSH = "max_ad_events_per_flush";
	private static final String STOP_FOR_GOOD = "stop_for_good";
	private static final String AD_EVENTS_URL = "ad_events_url";

	private static UserSettings instance;

	/**
	 * Each server reply is merged into this map; saveToDisk writes the whole merged map.
	 */
	private final Properties values;

	private UserSettings(Properties values) {
		this.values = values;
	}

	/**
	 * Reads the file once per process; later calls return the same instance and ignore their
	 * context.
	 */
	static synchronized UserSettings getInstance(Context context) {
		if (instance == null)
			instance = new UserSettings(Utils.loadProperties(context, FILE_NAME));
		return instance;
	}

	int getMaxAdEventsPerFlush() {
		// Defaults to 50 when unset; a stored non-numeric value throws NumberFormatException.
		return Integer.parseInt(values.getProperty(MAX_AD_EVENTS_PER_FLUSH, "50"));
	}

	boolean isStopForGood() {
		// True only for the text "true" in any case; a missing entry reads as false.
		return Boolean.parseBoolean(values.getProperty(STOP_FOR_GOOD));
	}

	String getAdEventsUrl() {
		return values.getProperty(AD_EVENTS_URL, "http://events.tordara.example/adevents");
	}

	/**
	 * Takes the pairs of a server reply; a null or empty map changes nothing.
	 */
	void load(Map<String, String> data) {
		if (data != null)
			values.putAll(data);
	}

	void saveToDisk(Context context) throws IOException {
		Utils.saveProperties(context, FILE_NAME, values);
	}
}
