package com.tordara.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONObject;

class Utils {

	private static final String TAG = "TordaraAnalytics";

	Utils(Context context) {
	}

	static void log(String message) {
		Log.d(TAG, message);
	}

	/**
	 * @return "wifi", "mobile", or "none" when there is no connection.
	 */
	static String getDeviceConnectivity(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		// A network that is present but not connected counts as "none".
		if (info == null || !info.isConnected())
			return "none";
		// Every non-wifi type reports "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * POSTs the JSON object to the url.
	 *
	 * @param connectTimeout Connect timeout in milliseconds.
	 * @param readTimeout Read timeout in milliseconds.
	 * @param followRedirects Whether a redirect is followed.
	 * @return The reply's body, or null when the post fails.
	 */
	String postUrl(String url, JSONObject json, Context context, int connectTimeout, int readTimeout, boolean followRedirects) {
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setInstanceFollowRedirects(followRedirects);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

			// The body must be written before getResponseCode, which sends the request and waits
			// for the reply.
			OutputStream out = connection.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();

			// Any status other than 200 returns null, including other 2xx codes and redirects that
			// are not followed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log("POST " + url + ": " + connection.getResponseCode());
				return null;
			}

			// The \A delimiter makes the Scanner read the whole body as one token; an empty body
			// gives "".
			Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return reply.hasNext() ? reply.next() : "";
		}
		catch (IOException ex) {
			log("POST " + url + ": " + ex);
			return null;
		}
		finally {
			// Runs on every path, including the early null returns.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * @return The properties saved under the name in the app's files, empty if there are none.
	 */
	static Properties loadProperties(Context context, String name) {
		Properties values = new Properties();

		try {
			// A missing file throws FileNotFoundException, which is caught below and gives empty
			// properties.
			InputStream in = new FileInputStream(new File(context.getFilesDir(), name));
			try {
				values.load(in);
			}
			finally {
				in.close();
			}
		}
		catch (IOException ex) {
			// Errors are only logged; values may still hold the pairs read before the error.
			log(name + " not loaded: " + ex);
		}
		return values;
	}

	static void saveProperties(Context context, String name, Properties values) throws IOException {
		// Overwrites the whole file; the stream is closed even when store fails.
		OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name));
		try {
			values.store(out, null);
		}
		finally {
			out.close();
		}
	}
}
