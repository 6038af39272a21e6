/*
 * Checks that DeviceEvents stamps each event with a timestamp and gathers all pending events into
 * one data string. Also checks that CleanupRunnable deletes a fixed list of cache folders while
 * the R, I, C and DEVICE_EVENTS folders keep their files.
 */
package com.tordara.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventsAndCleanupTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void deviceEventsGetATimestampAndArePendingTogether() throws Exception {
		// With nothing written yet, the pending events are null rather than empty.
		assertNull(DeviceEvents.getPendingEvents(context));

		Map<String, String> location = new HashMap<String, String>();
		location.put("latitude", "45.46");
		// serialize adds a timestamp pair beside the given pairs, with ~D# between each name and
		// value.
		String serialized = DeviceEvents.serialize(location);
		assertTrue(serialized.contains("latitude~D#45.46"));
		assertTrue(serialized.contains("timestamp~D#"));

		DeviceEvents.writeEventToDisk(context, location);
		Map<String, String> other = new HashMap<String, String>();
		other.put("longitude", "9.19");
		DeviceEvents.writeEventToDisk(context, other);

		// Two writes give two events joined by ~D%, and each keeps its own timestamp.
		String[] events = DeviceEvents.getPendingEvents(context).getData().split("~D%");
		assertEquals(2, events.length);
		for (String event : events)
			assertTrue(event.contains("timestamp~D#"));
	}

	@Test
	public void cleanupRemovesTheOldFoldersAndLeavesTheCurrentOnes() throws Exception {
		// These seven folders must be removed, each given a file first so that only a non-empty
		// folder counts as removed.
		String[] old = { "DEVICEEVENTS", "REQUEST", "IMPRESSION", "CLICK", "REQUESTS", "IMPRESSIONS", "CLICKS" };
		for (String folder : old)
			fileIn(folder);
		for (String folder : new String[] { "R", "I", "C", "DEVICE_EVENTS" })
			fileIn(folder);

		new CleanupRunnable(context).run();

		for (String folder : old)
			assertFalse(folder, new File(context.getCacheDir(), folder).exists());
		for (String folder : new String[] { "R", "I", "C", "DEVICE_EVENTS" })
			assertTrue(folder, new File(context.getCacheDir(), folder + "/event.data").exists());
	}

	private void fileIn(String folder) throws Exception {
		File dir = new File(context.getCacheDir(), folder);
		dir.mkdirs();
		// createNewFile returns false if the file already exists, so the assert needs a fresh
		// file.
		assertTrue(new File(dir, "event.data").createNewFile());
	}
}
