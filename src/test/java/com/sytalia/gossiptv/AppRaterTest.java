/*
 * Drives AppRater through real launches of mainActivity while reading and presetting the same
 * apprater preferences. pastTheThresholds sets the count one short, so the next launch reaches
 * seven, and dates the first launch four days back.
 */
package com.sytalia.gossiptv;

import static com.sytalia.gossiptv.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);

	@Test
	public void pastSevenLaunchesAndThreeDaysThePromptShowsAndRateOpensTheStorePage() throws Exception {
		pastTheThresholds();
		mainActivity activity = launch().get();

		AlertDialog prompt = prompts().get(0);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the package name of the application under test.
		assertEquals("market://details?id=com.sytalia.gossiptv", store.getDataString());
	}

	@Test
	public void launchesAreCountedAndTooFewDaysGiveNoPrompt() throws Exception {
		launch();
		assertEquals(1, prefs.getLong("launch_count", 0));
		assertTrue(prefs.getLong("date_firstlaunch", 0) > 0);

		// Preset to 6, so this launch makes 7; the first launch was only just stamped, so the day
		// rule alone holds the prompt back.
		prefs.edit().putLong("launch_count", 6).commit();
		launch();
		assertEquals(7, prefs.getLong("launch_count", 0));
		assertTrue(prompts().isEmpty());
	}

	@Test
	public void laterAsksAgainOnTheNextLaunchAndNeverStopsAsking() throws Exception {
		pastTheThresholds();
		launch();
		// Later stores nothing, so the next launch, the eighth, prompts again.
		prompts().get(0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestSupport.idle();

		launch();
		assertEquals(2, prompts().size());
		prompts().get(1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();

		// After never, the early return also skips counting, so the count stays at 8 from the two
		// launches that prompted.
		launch();
		assertEquals(2, prompts().size());
		assertEquals(8, prefs.getLong("launch_count", 0));
	}

	/** The rating prompts shown so far, oldest first. */
	private static List<AlertDialog> prompts() {
		List<AlertDialog> prompts = new ArrayList<AlertDialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Prompts are recognised by their title, so other dialogs the app shows are not
			// counted.
			if (dialog instanceof AlertDialog && "Vota GossipTV".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
				prompts.add((AlertDialog) dialog);
			}
		}
		return prompts;
	}

	/**
	 * Four days back is a day past the three-day rule, so small clock differences during the run
	 * cannot fail the check.
	 */
	private void pastTheThresholds() {
		prefs.edit().putLong("launch_count", 6)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L).commit();
	}
}
