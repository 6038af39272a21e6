/*
 * Exercises the search field in mainActivity's action bar. A query sent with the IME action or
 * with Enter adds a fourth tab, "Risultati", holding myList, and a later query replaces that tab.
 * A query with no match shows emptyList, and an empty query or a missing connection adds no tab.
 * Two tests use holdTasks to keep the search's AsyncTask queued, so the network or the activity's
 * life can change before it runs. search waits until the list has an adapter or the empty view is
 * visible, so the asserts after it see a finished search.
 */
package com.sytalia.gossiptv;

import static com.sytalia.gossiptv.TestSupport.idle;
import static com.sytalia.gossiptv.TestSupport.launch;
import static com.sytalia.gossiptv.TestSupport.text;
import static com.sytalia.gossiptv.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void aQueryAddsTheResultsTabAndARowOpensItsDetail() throws Exception {
		mainActivity activity = launch().get();

		// The query is upper case but still finds the title containing "lago".
		search(activity, "LAGO", true);
		// Three fixed tabs plus the results tab, and the results tab at index 3 is the one
		// selected.
		assertEquals(4, activity.getSupportActionBar().getTabCount());
		assertEquals("Risultati", activity.getSupportActionBar().getTabAt(3).getText());
		assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());
		ListView results = (ListView) activity.findViewById(R.id.myList);
		HomeTest.assertRows(results, "Matrimonio da favola sul lago");

		results.performItemClick(results.getChildAt(0), 0, 0);
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("video_search_singolo"));
		assertEquals("Matrimonio da favola sul lago", text(activity, R.id.titolo_video03));
		PagesTest.assertShared(activity, "Matrimonio da favola sul lago", "http://mobile.celebfeed.example/video/201");
		activity.onBackPressed();
		idle();
		assertNull(activity.findViewById(R.id.titolo_video03));
	}

	@Test
	public void aNewQueryReplacesTheResultsTab() throws Exception {
		mainActivity activity = launch().get();

		search(activity, "lago", false);
		// The second query keeps the tab count at 4, and only its own row is listed.
		search(activity, "reality", false);
		assertEquals(4, activity.getSupportActionBar().getTabCount());
		HomeTest.assertRows((ListView) activity.findViewById(R.id.myList), "Reality: l'eliminazione a sorpresa");
	}

	@Test
	public void aQueryWithNoMatchShowsEmptyList() throws Exception {
		mainActivity activity = launch().get();

		search(activity, "nessunvideo", true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList).getVisibility());
	}

	@Test
	public void anEmptyQueryOrNoConnectionAddsNoTab() throws Exception {
		mainActivity activity = launch().get();

		// An empty query sent with the IME action must not start a search.
		activity.editsearch.setText("");
		activity.editsearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals(3, activity.getSupportActionBar().getTabCount());

		TestSupport.goOffline();
		activity.editsearch.setText("lago");
		activity.editsearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals(3, activity.getSupportActionBar().getTabCount());
		// Going offline turns the query away with the no-connection dialog instead of adding a
		// tab.
		assertEquals("Nessuna connessione", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void offlineANewQueryShowsNoResultsOfTheLastOne() throws Exception {
		mainActivity activity = launch().get();
		search(activity, "lago", true);

		// The "reality" search starts while online, but its task is held until the network is
		// gone. The test then expects an empty list with no adapter, not the earlier "lago" rows.
		PausedExecutorService tasks = TestSupport.holdTasks();
		activity.editsearch.setText("reality");
		activity.editsearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		TestSupport.goOffline();
		tasks.runAll();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList).getVisibility());
		assertNull(((ListView) activity.findViewById(R.id.myList)).getAdapter());
	}

	@Test
	public void leavingWhileTheSearchRunsClosesTheApp() throws Exception {
		ActivityController<mainActivity> controller = launch();
		PausedExecutorService tasks = TestSupport.holdTasks();
		controller.get().editsearch.setText("lago");
		controller.get().editsearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// The held search task runs first, and the activity is then backed out of and destroyed
		// before its result is delivered on the main looper.
		tasks.runAll();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		idle();
		assertTrue(controller.get().isFinishing());
	}

	/** Types the query in the action bar's search field and sends it with the IME action or Enter. */
	static void search(final mainActivity activity, String query, boolean imeAction) throws Exception {
		activity.editsearch.setText(query);
		if (imeAction) {
			activity.editsearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		} else {
			activity.editsearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		}
		idle();
		// Polls until myList exists and either has an adapter or the empty view shows, which
		// covers both a match and no match.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView results = (ListView) activity.findViewById(R.id.myList);
				return results != null && (results.getAdapter() != null
						|| activity.findViewById(R.id.emptyList).getVisibility() == View.VISIBLE);
			}
		});
	}
}
