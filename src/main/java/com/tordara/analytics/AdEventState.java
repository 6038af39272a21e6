/*
 * Holds one process-wide AdEventState, reached through getInstance, whose IP address and wifi flag
 * persist as a properties file in the app's files dir through Utils. saveToDisk and loadFromDisk
 * are synchronized against each other; the getters and setters are not.
 */
package com.tordara.analytics;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

/**
 * The device state sent with each batch of ad events: the last IP address and whether it is on wifi.
 */
class AdEventState {

	private static final String FILE_NAME = "tordara_state.properties";
	private static final AdEventState instance = new AdEventState();

	private String ipAddress;
	private int wifi;

	static AdEventState getInstance() {
		return instance;
	}

	String getIpAddress() {
		return ipAddress;
	}

	void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	int getWifi() {
		return wifi;
	}

	void setWifi(int wifi) {
		this.wifi = wifi;
	}

	synchronized void saveToDisk(Context context) throws IOException {
		Properties values = new Properties();
		// A null address is left out, since Properties rejects null values; loading the file back
		// then gives null again.
		if (ipAddress != null)
			values.setProperty("ip", ipAddress);
		values.setProperty("wifi", String.valueOf(wifi));
		Utils.saveProperties(context, FILE_NAME, values);
	}

	synchronized void loadFromDisk(Context context) {
		Properties values = Utils.loadProperties(context, FILE_NAME);
		ipAddress = values.getProperty("ip");
		// A missing wifi key reads as 0.
		wifi = Integer.parseInt(values.getProperty("wifi", "0"));
	}
}
