/*
 * Checks how links in a detail's WebView are routed and how VideoActivity plays a video. The
 * detail's WebViewClient sends an mp4 link to VideoActivity with KEY_VIDEO_URL, sends a YouTube
 * link out as ACTION_VIEW, and lets other links load in place. VideoActivity starts its
 * ExtVideoView on setup, pauses and resumes with the activity, and finishes when playback
 * completes or when OK is pressed on the no-connection dialog.
 */
package com.sytalia.gossiptv;

import static com.sytalia.gossiptv.TestSupport.idle;
import static com.sytalia.gossiptv.TestSupport.launch;
import static com.sytalia.gossiptv.TestSupport.list;
import static com.sytalia.gossiptv.TestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import helpers.ExtVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private static final String MP4 = "http://mobile.celebfeed.example/video/201.mp4";

	@Test
	public void anMp4LinkOfADetailPlaysInVideoActivityUntilItEnds() throws Exception {
		mainActivity activity = launch().get();
		tapRow(activity, 1, list(activity, R.id.main_layout), 0);

		WebView testo = (WebView) activity.findViewById(R.id.testo01);
		// A true return means the client handled the link itself rather than letting the WebView
		// load it.
		assertTrue(shadowOf(testo).getWebViewClient().shouldOverrideUrlLoading(testo, MP4));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(MP4, intent.getStringExtra("KEY_VIDEO_URL"));

		// The captured intent is used to build VideoActivity, so the activity gets exactly the
		// extra the client set.
		ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		ExtVideoView view = (ExtVideoView) video.get().findViewById(R.id.videoView);
		assertEquals(MP4, shadowOf(view).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

		// Leaving the screen pauses the video, coming back plays it on
		video.pause();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
		video.resume();
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

		assertFalse(video.get().isFinishing());
		// Completion is fired by hand with a null player, and that alone has to finish the
		// activity.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(video.get().isFinishing());
	}

	@Test
	public void aYoutubeLinkOpensActionViewAndOtherLinksLoadInPlace() throws Exception {
		mainActivity activity = launch().get();
		tapRow(activity, 1, list(activity, R.id.main_layout), 1);

		WebView testo = (WebView) activity.findViewById(R.id.testo01);
		WebViewClient client = shadowOf(testo).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(testo, "http://www.youtube.com/watch?v=gossip202"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/watch?v=gossip202", view.getDataString());

		// A false return lets the WebView load the link itself, and the next check confirms no
		// activity was started for it.
		assertFalse(client.shouldOverrideUrlLoading(testo, "http://mobile.celebfeed.example/video/202"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineTheNoConnectionDialogsOkFinishesVideoActivity() {
		NetworkInfo network = TestSupport.goOffline();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("KEY_VIDEO_URL", MP4);
		assertNoConnectionDialogFinishes(Robolectric.buildActivity(VideoActivity.class, intent).setup().get());

		// Created offline, back online by the time it resumes
		ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, intent).create();
		TestSupport.setNetwork(network);
		assertNoConnectionDialogFinishes(video.start().resume().get());
	}

	private static void assertNoConnectionDialogFinishes(VideoActivity video) {
		// Takes the latest dialog, so this must run straight after the activity whose dialog it
		// checks has been set up.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Nessuna connessione", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(video.isFinishing());
	}
}
