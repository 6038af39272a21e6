// The analytics library's example, run under Robolectric for a Context against the stand-in
// ad-events server: registers a request, an impression and a click, runs the cleanup, writes and
// gathers a device event, and prints what the server got and the settings it answered.
// Run it by name (see README.md); it is not part of the test run.
package com.tordara.analytics;

import android.content.Context;

import feedserver.FeedServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void example() throws Exception {
		FeedServer.start();
		Context context = RuntimeEnvironment.getApplication();

		Map<String, Object> targetParams = new HashMap<String, Object>();
		targetParams.put("section", "gossip");
		// Target parameter values need not be strings; here an int is used.
		targetParams.put("age", 30);

		new RegisterAdEventRunnable(context, AdEvents.EventType.R, targetParams, "site-1", 7, "127.0.0.1").run();
		new RegisterAdEventRunnable(context, AdEvents.EventType.I, targetParams, "site-1", 7, "127.0.0.1").run();
		// Clicks may be registered with no target parameters.
		new RegisterAdEventRunnable(context, AdEvents.EventType.C, null, "site-1", 7, "127.0.0.1").run();
		// Cleanup removes only the old folder names and leaves the current event folders in place.
		new CleanupRunnable(context).run();

		Map<String, String> location = new HashMap<String, String>();
		location.put("latitude", "45.4642");
		location.put("longitude", "9.1900");
		DeviceEvents.writeEventToDisk(context, location);

		// The batch list is static, so this prints every batch sent since the server started.
		for (String batch : FeedServer.adEventBatches)
			System.out.println("Sent to the server: " + batch);

		UserSettings settings = UserSettings.getInstance(context);
		System.out.println("Settings answered: max ad events per flush " + settings.getMaxAdEventsPerFlush()
				+ ", stop for good " + settings.isStopForGood() + ", ad events url " + settings.getAdEventsUrl());
		// Device events are only written to disk here, never sent, so they show as pending.
		System.out.println("Pending device events: " + DeviceEvents.getPendingEvents(context).getData());
	}
}
