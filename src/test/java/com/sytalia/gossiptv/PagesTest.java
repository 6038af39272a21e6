/*
 * Drives mainActivity through its three tabs under Robolectric, starting each test with
 * TestSupport.launch. Each test checks what a tab or a detail fragment shows, the showcomments URL
 * its comments WebView loads, and what the share menu item sends, which assertShared checks. The
 * navigation tests check three things: a row tap adds a detail fragment that is found by its tag,
 * home or back removes it, and a further back with no detail showing finishes the activity.
 */
package com.sytalia.gossiptv;

import static com.sytalia.gossiptv.TestSupport.idle;
import static com.sytalia.gossiptv.TestSupport.launch;
import static com.sytalia.gossiptv.TestSupport.list;
import static com.sytalia.gossiptv.TestSupport.tapRow;
import static com.sytalia.gossiptv.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void primoPianoShowsItsItemWithCommentsAndSharesIt() throws Exception {
		mainActivity activity = launch().get();

		// The first tab's text goes in through loadDataWithBaseURL, so the test looks for a phrase
		// in the HTML data rather than for a URL.
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.testopp)).getLastLoadDataWithBaseURL().data.contains("backstage della finale"));
		assertEquals("http://mobile.celebfeed.example/android/showcomments.php?what=video&disqus_id=101",
				shadowOf((WebView) activity.findViewById(R.id.commentipp)).getLastLoadedUrl());

		assertShared(activity, "Sanremo, il backstage della finale", "http://mobile.celebfeed.example/video/101");
	}

	@Test
	public void novitaRowOpensItsDetailAndUpOrBackShowTheListAgain() throws Exception {
		mainActivity activity = launch().get();

		// Tab 1 holds the list in main_layout, and row 1 is the second item the server lists,
		// which is why id 202 appears below.
		tapRow(activity, 1, list(activity, R.id.main_layout), 1);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("video_singolo"));
		assertEquals("Il nuovo amore del conduttore", text(activity, R.id.titolo_video01));
		assertEquals("http://mobile.celebfeed.example/video/202", text(activity, R.id.url_video01));
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.testo01)).getLastLoadDataWithBaseURL().data.contains("mano nella mano"));
		// The comments URL has a different host from the item's own URL, so both exact strings are
		// pinned.
		assertEquals("http://mobile.videoportal.example/android/showcomments.php?what=video&disqus_id=202",
				shadowOf((WebView) activity.findViewById(R.id.commenti01)).getLastLoadedUrl());
		assertShared(activity, "Il nuovo amore del conduttore", "http://mobile.celebfeed.example/video/202");

		// Home must act like back here, removing the detail fragment and its views.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("video_singolo"));
		assertNull(activity.findViewById(R.id.titolo_video01));

		tapRow(activity, 1, list(activity, R.id.main_layout), 0);
		assertEquals("Matrimonio da favola sul lago", text(activity, R.id.titolo_video01));
		// With a detail showing, back only pops it, so the activity is still not finishing
		// afterwards.
		activity.onBackPressed();
		idle();
		assertNull(activity.findViewById(R.id.titolo_video01));
		assertFalse(activity.isFinishing());

		// With no detail fragment left, back reaches the activity itself and finishes it.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void popularRowOpensItsDetailInItsOwnTabAndBackShowsTheListAgain() throws Exception {
		mainActivity activity = launch().get();

		tapRow(activity, 2, list(activity, R.id.main_layout_popular), 0);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("video_popular_singolo"));
		// The popular detail is looked up inside main_layout_popular, so it must open within that
		// tab's own layout.
		assertNotNull(activity.findViewById(R.id.main_layout_popular).findViewById(R.id.titolo_video02));
		assertEquals("La lite in diretta tv", text(activity, R.id.titolo_video02));
		assertEquals("http://mobile.celebfeed.example/video/301", text(activity, R.id.url_video02));
		assertShared(activity, "La lite in diretta tv", "http://mobile.celebfeed.example/video/301");

		activity.onBackPressed();
		idle();
		assertNull(activity.findViewById(R.id.titolo_video02));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void infoOpensCredits() throws Exception {
		mainActivity activity = launch().get();

		shadowOf(activity).clickMenuItem(R.id.menu_info);
		assertEquals(Credits.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks the share item and expects a chooser wrapping an ACTION_SEND intent. The subject must
	 * equal the title exactly, but the text only has to contain the URL. getNextStartedActivity
	 * takes the intent off the queue, so each call sees only the intent from its own click.
	 */
	static void assertShared(mainActivity activity, String title, String url) {
		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(R.id.action_customShare);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}
}
