/*
 * Runs Robolectric tests on the home screen of mainActivity. They cover the three tabs filled
 * online, the same content read from the cache files offline, a lone error tab when one cache file
 * is missing, loading dialogs closing after a failed feed, and the app finishing when the user
 * leaves during loading. Offline tests first launch once online so the cache files exist, and held
 * executors let a test choose when the background feed tasks run.
 */
package com.sytalia.gossiptv;

import static com.sytalia.gossiptv.TestSupport.launch;
import static com.sytalia.gossiptv.TestSupport.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import feedserver.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void opensThreeTabsFilledFromTheirFeedsAndCachesTheFeeds() throws Exception {
		mainActivity activity = launch().get();

		ActionBar bar = activity.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Primo piano", bar.getTabAt(0).getText());
		assertEquals("Novità", bar.getTabAt(1).getText());
		assertEquals("I più visti", bar.getTabAt(2).getText());

		// The first tab's text is read from the data last loaded into its WebView, not from what
		// is drawn on screen.
		String primoPiano = shadowOf((WebView) activity.findViewById(R.id.testopp)).getLastLoadDataWithBaseURL().data;
		assertTrue(primoPiano.contains("backstage della finale"));
		assertRows(list(activity, R.id.main_layout), "Matrimonio da favola sul lago", "Il nuovo amore del conduttore", "Red carpet a Venezia");
		assertRows(list(activity, R.id.main_layout_popular), "La lite in diretta tv", "Reality: l'eliminazione a sorpresa");

		// Each served stub feed must be stored in the cache dir under its cache name; the served
		// text is trimmed before the comparison, so whitespace around the stub file's content is
		// ignored.
		String[][] feedsAndCaches = { { "video_pp.txt", "gossiptv_pp_2013.txt" },
				{ "video_2013.txt", "gossiptv_video_2013.txt" }, { "videopopular_2013.txt", "gossiptv_videopopular_2013.txt" } };
		for (String[] feedAndCache : feedsAndCaches) {
			byte[] served = Files.readAllBytes(Paths.get("stubs/data/android/cache", feedAndCache[0]));
			File cache = new File(activity.getCacheDir(), feedAndCache[1]);
			assertEquals(new String(served, "UTF-8").trim(), new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
		}
		assertEquals(320, activity.getSharedPreferences("user", 0).getInt("displayWidth", 0));
	}

	@Test
	public void offlineWithTheThreeCacheFilesTheTabsFillFromTheCache() throws Exception {
		// This online launch exists only to write the three cache files that the offline launch
		// then reads.
		launch();
		TestSupport.goOffline();
		mainActivity activity = launch().get();

		assertEquals(3, activity.getSupportActionBar().getTabCount());
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.testopp)).getLastLoadDataWithBaseURL().data.contains("backstage della finale"));
		assertRows(list(activity, R.id.main_layout), "Matrimonio da favola sul lago", "Il nuovo amore del conduttore", "Red carpet a Venezia");
		assertRows(list(activity, R.id.main_layout_popular), "La lite in diretta tv", "Reality: l'eliminazione a sorpresa");
	}

	@Test
	public void offlineWithACacheFileMissingShowsOnlyTheErrorTab() throws Exception {
		mainActivity online = launch().get();
		// Removing the popular feed's cache alone is enough to make the cache incomplete.
		new File(online.getCacheDir(), "gossiptv_videopopular_2013.txt").delete();
		NetworkInfo network = TestSupport.goOffline();
		mainActivity activity = launch().get();

		assertEquals(1, activity.getSupportActionBar().getTabCount());
		assertEquals("Errore", activity.getSupportActionBar().getTabAt(0).getText());
		// Idling first lets the pager attach the error page before its view is looked up.
		TestSupport.idle();
		TextView message = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(0)).getChildAt(0);
		assertEquals(activity.getString(R.string.no_connection), message.getText().toString());
		// The menu stays reachable offline; the count covers the whole decor view, including the
		// overflow button.
		assertTrue(menuItemsShown(activity.getWindow().getDecorView()) > 0);

		// Back online, a search on the error tab tells that the app needs its connection
		TestSupport.setNetwork(network);
		// The search runs through the editor action, as the keyboard's search key would trigger
		// it.
		activity.editsearch.setText("lago");
		activity.editsearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.idle();
		assertEquals(1, activity.getSupportActionBar().getTabCount());
		// The search leaves the single error tab in place and only shows the no-connection alert.
		assertEquals("Nessuna connessione", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aFeedThatCannotLoadTakesItsLoadingDialogAway() throws Exception {
		// Tasks are held so that the feeds start only after the device has gone offline.
		PausedExecutorService tasks = TestSupport.holdTasks();
		Robolectric.buildActivity(mainActivity.class).setup();
		TestSupport.goOffline();
		tasks.runAll();
		TestSupport.idle();

		// At least one loading dialog was shown, and none of them is still showing.
		assertFalse(ShadowDialog.getShownDialogs().isEmpty());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void leavingWhileTheFeedsLoadClosesTheApp() throws Exception {
		FeedServer.start();
		PausedExecutorService tasks = TestSupport.holdTasks();
		ActivityController<mainActivity> controller = Robolectric.buildActivity(mainActivity.class).setup();
		// The feeds load one after another: the first ends after the user left, the others start then
		tasks.runNext();
		// Back is pressed and the activity destroyed while the remaining feed tasks are still
		// held; they then run against an activity that is already gone.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		tasks.runAll();
		TestSupport.idle();
		assertTrue(controller.get().isFinishing());
	}

	/** The items the action bar shows, the overflow button among them. */
	static int menuItemsShown(View view) {
		// Sums the children of every ActionMenuView in the tree, recursing through all view
		// groups; a view that is not a group adds 0.
		int shown = view instanceof ActionMenuView ? ((ActionMenuView) view).getChildCount() : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			shown += menuItemsShown(((ViewGroup) view).getChildAt(i));
		}
		return shown;
	}

	static void assertRows(ListView list, String... titles) {
		// The row count must equal the number of titles, so an extra or missing row fails before
		// any title is compared; this relies on every row being laid out as a child of the list.
		assertEquals(titles.length, list.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
	}
}
