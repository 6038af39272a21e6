package com.tordara.analytics;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is used to save Ad Events (Request, Impression, Click) data to disk and send pending data to server.
 */
public class RegisterAdEventRunnable implements Runnable {
	private final String TIMESTAMP = "ts";
	private final String SITE_ID = "sid";
	private final String BANNER_ID = "bid";
	private final String TARGET_PARAMS = "tp";

	private final WeakReference<Context> contextReference;
	private final AdEvents.EventType type;
	private final Map<String, Object> targetParams;

	private final String siteid;
	private final int bannerid;
	private final String ipaddress;

	/**
	 * @param context Android Activity Context.
	 * @param type R - Request, I - Impression, C - Click
	 * @param targetParams Targeting Parameters 
	 * @param siteid Site Id
	 * @param bannerid Banner Id
	 * @param ipaddress IP Address
	 */
	public RegisterAdEventRunnable(Context context, AdEvents.EventType type, Map<String,Object> targetParams,
			String siteid, int bannerid, String ipaddress) {
		contextReference = new WeakReference<Context>(context);
		this.type = type;
		this.targetParams = targetParams;

		this.siteid = siteid;
		this.bannerid = bannerid;
		this.ipaddress = ipaddress;
	}

	/**
	 * Implementation of Runnable used to save Ad Events data to disk.
	 */
	@Override
	public void run() {
		try {
			Context context = contextReference.get();

			if (context != null) {
				UserSettings settings = UserSettings.getInstance(context);

				// Once isStopForGood is set, events are neither saved nor sent.
				if (!settings.isStopForGood()) {
					registerDataToFile();
				}
			}
		}
		catch (Exception ex) {
			Utils.log(Log.getStackTraceString(ex));
		}
	}

	/**
	 * Save Ad Events data to disk and send pending data to server.
	 */
	private void registerDataToFile() {
		try {
			Context context = contextReference.get();

			if (context != null) {
				int iswifi = 0;

				// This compares the connectivity string with "wifi" exactly. Any other value is
				// recorded as 0.
				if (Utils.getDeviceConnectivity(context).equals("wifi"))
					iswifi = 1;

				Map<String, String> data = new HashMap<String, String>();
				data.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
				data.put(SITE_ID, siteid);
				data.put(BANNER_ID, String.valueOf(bannerid));

				if (targetParams != null)
					data.put(TARGET_PARAMS, TargetParams.serialize(targetParams));

				// The IP and wifi state are saved on every event. postData reloads them from disk,
				// so a batch is always sent with the most recent state, not the state at the time
				// of each event.
				AdEventState state = AdEventState.getInstance();
				state.setIpAddress(ipaddress);
				state.setWifi(iswifi);

				//save state parameters 
				state.saveToDisk(context);

				// The event is written before postData, so this event is already included in the
				// pending batch it reads.
				AdEvents.writeEventToDisk(context, type, data);

				postData(context);
			}
		}
		catch (Exception ex) {
			Utils.log(Log.getStackTraceString(ex));
		}
	}

	/**
	 * Send to server, if there is pending data.
	 * @param context Android Activity Context.
	 * @throws Exception
	 */
	private void postData(Context context) throws Exception {

		Utils utils = new Utils(context);

		UserSettings settings = UserSettings.getInstance(context);

		String postAdUrlString = settings.getAdEventsUrl();

		// Each call takes the class lock in turn, so two runnables can each read the same pending
		// files and send them twice.
		AdEventData requestEvents = AdEvents.getPendingEvents(context, AdEvents.EventType.R);
		AdEventData impressionEvents = AdEvents.getPendingEvents(context, AdEvents.EventType.I);
		AdEventData clickEvents =  AdEvents.getPendingEvents(context, AdEvents.EventType.C);

		if (requestEvents != null || impressionEvents != null || clickEvents != null) {

			//load state parameters from disk
			AdEventState state = AdEventState.getInstance();
			state.loadFromDisk(context);

			JSONObject adDataJSONObject = new JSONObject();
			adDataJSONObject.put("ip", state.getIpAddress());
			adDataJSONObject.put("wifi", state.getWifi());
			
			if (requestEvents != null)
				adDataJSONObject.put("requests", requestEvents.getData());
			if (impressionEvents != null)
				adDataJSONObject.put("impressions", impressionEvents.getData());
			if (clickEvents != null)
				adDataJSONObject.put("clicks", clickEvents.getData());

			// Connect and read timeouts in milliseconds; redirects are not followed.
			String response = utils.postUrl(postAdUrlString, adDataJSONObject, context, 2000, 30000, false);

			Map<String, String> data = UserSettingsResponse.unserialize(response);

			// The server response updates user settings before the files are deleted, so a reply
			// also carries new settings.
			settings.load(data);
			settings.saveToDisk(context);

			// Files are removed only when the response parses into at least one pair. On an empty
			// or failed reply the files stay and are sent again next time.
			if (data != null && data.size() > 0) {
				if (requestEvents != null)
					requestEvents.deleteFiles();
				if (impressionEvents != null)
					impressionEvents.deleteFiles();
				if (clickEvents != null)
					clickEvents.deleteFiles();
			}
		}
	}
}
