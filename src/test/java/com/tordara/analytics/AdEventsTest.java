package com.tordara.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import feedserver.FeedServer;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {

	private static final String AD_EVENTS_URL = "http://events.tordara.example/adevents";

	private final Context context = RuntimeEnvironment.getApplication();
	private final UserSettings settings = UserSettings.getInstance(context);

	@Before
	public void startServer() throws Exception {
		FeedServer.start();
		FeedServer.adEventBatches.clear();
		Map<String, String> defaults = new HashMap<String, String>();
		defaults.put("max_ad_events_per_flush", "50");
		defaults.put("stop_for_good", "false");
		defaults.put("ad_events_url", AD_EVENTS_URL);
		// Reloading these values each time undoes any settings a previous test's reply left in the
		// shared instance.
		settings.load(defaults);
	}

	@After
	public void resetServerSettings() {
		FeedServer.settings.put("max_ad_events_per_flush", "50");
		FeedServer.settings.put("stop_for_good", "false");
	}

	@Test
	public void anEventIsSentWithTheStateAndTheReplysSettingsAreKept() throws Exception {
		// The server answers 40, and the test expects that value both in memory and in
		// tordara_settings.properties.
		FeedServer.settings.put("max_ad_events_per_flush", "40");
		Map<String, Object> targetParams = new HashMap<String, Object>();
		targetParams.put("section", "gossip~A#tv");

		// The runnable runs on the test thread, so the send has finished before the asserts.
		register(AdEvents.EventType.R, targetParams);

		assertEquals(1, FeedServer.adEventBatches.size());
		JSONObject batch = new JSONObject(FeedServer.adEventBatches.get(0));
		assertEquals("127.0.0.1", batch.getString("ip"));
		assertEquals(0, batch.getInt("wifi"));
		// Only an R event is pending, so the batch carries requests but no impressions or clicks.
		assertFalse(batch.has("impressions") || batch.has("clicks"));
		Map<String, String> pairs = pairs(batch.getString("requests"));
		assertEquals("site-1", pairs.get("sid"));
		assertEquals("7", pairs.get("bid"));
		// The value's ~ and # arrive percent-encoded as %7E and %23, so they cannot clash with the
		// ~A# and ~A` separators.
		assertEquals("section=gossip%7EA%23tv", pairs.get("tp"));
		assertTrue(Long.parseLong(pairs.get("ts")) > 0);

		assertEquals(40, settings.getMaxAdEventsPerFlush());
		assertEquals("40", Utils.loadProperties(context, "tordara_settings.properties").getProperty("max_ad_events_per_flush"));
		// A send the server accepts deletes the event's file.
		assertEquals(0, pending(AdEvents.EventType.R));
	}

	@Test
	public void withNoServerOrAReplyWithNoPairsTheFilesStayForTheNextSend() throws Exception {
		// Nothing listens on port 1, so the send fails and the file stays.
		settings.load(Collections.singletonMap("ad_events_url", "http://localhost:1/adevents"));
		register(AdEvents.EventType.I, null);
		assertEquals(1, pending(AdEvents.EventType.I));

		// This URL answers but its reply has no setting pairs, so the file again stays, making
		// two.
		settings.load(Collections.singletonMap("ad_events_url", "http://events.tordara.example/android/showcomments.php"));
		register(AdEvents.EventType.I, null);
		assertEquals(2, pending(AdEvents.EventType.I));

		settings.load(Collections.singletonMap("ad_events_url", AD_EVENTS_URL));
		// Once the URL works, the click's send also carries both waiting impressions, joined by
		// ~A% into two parts, next to one click.
		register(AdEvents.EventType.C, null);
		JSONObject batch = new JSONObject(FeedServer.adEventBatches.get(0));
		assertEquals(2, batch.getString("impressions").split("~A%").length);
		assertEquals(1, batch.getString("clicks").split("~A%").length);
		assertEquals(0, pending(AdEvents.EventType.I) + pending(AdEvents.EventType.C));
	}

	@Test
	public void stopForGoodFromAReplyStopsWritingAndSending() throws Exception {
		// The reply sets stop_for_good, after which the next event is neither written to the C
		// folder nor sent, so the batch count stays at 1.
		FeedServer.settings.put("stop_for_good", "true");
		register(AdEvents.EventType.R, null);
		assertTrue(settings.isStopForGood());

		register(AdEvents.EventType.C, null);
		assertEquals(1, FeedServer.adEventBatches.size());
		assertFalse(new File(context.getCacheDir(), "C").exists());
	}

	@Test
	public void aFlushTakesAtMostTheMaximumOfFilesAndDeletesThoseOlderThanThreeDays() throws Exception {
		settings.load(Collections.singletonMap("max_ad_events_per_flush", "2"));
		for (int i = 0; i < 3; i++)
			AdEvents.writeEventToDisk(context, AdEvents.EventType.R, Collections.singletonMap("n", String.valueOf(i)));
		// Three files exist with a flush maximum of 2, and one of them is aged four days.
		File old = new File(context.getCacheDir(), "R").listFiles()[0];
		assertTrue(old.setLastModified(System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L));

		AdEventData flushed = AdEvents.getPendingEvents(context, AdEvents.EventType.R);

		// The expired file is gone and the flush holds two events, the maximum.
		assertEquals(2, flushed.getData().split("~A%").length);
		assertFalse(old.exists());
		// Taking the events does not delete their files; deleteFiles does, and with nothing left
		// getPendingEvents returns null.
		flushed.deleteFiles();
		assertEquals(0, pending(AdEvents.EventType.R));
		assertEquals(null, AdEvents.getPendingEvents(context, AdEvents.EventType.R));
	}

	private void register(AdEvents.EventType type, Map<String, Object> targetParams) {
		new RegisterAdEventRunnable(context, type, targetParams, "site-1", 7, "127.0.0.1").run();
	}

	private int pending(AdEvents.EventType type) {
		File[] files = new File(context.getCacheDir(), type.name()).listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(".data");
			}
		});
		// listFiles returns null for a folder that does not exist, which is counted as 0.
		return files == null ? 0 : files.length;
	}

	/** One event's pairs, as AdEvents joins them. */
	private static Map<String, String> pairs(String event) {
		Map<String, String> pairs = new HashMap<String, String>();
		for (String pair : event.split("~A`")) {
			String[] nameValue = pair.split("~A#");
			pairs.put(nameValue[0], nameValue[1]);
		}
		return pairs;
	}
}
