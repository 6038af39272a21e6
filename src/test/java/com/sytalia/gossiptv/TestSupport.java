/*
 * Shared helpers for the gossiptv tests. launch starts FeedServer, sets up mainActivity, and then
 * advances the main looper until the first tab's content and both tab lists have loaded. idle,
 * waitUntil and tapRow let tests advance the paused main looper between steps. goOffline,
 * setNetwork and holdTasks let tests change the network state and hold back AsyncTasks.
 */
package com.sytalia.gossiptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import feedserver.FeedServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Launches mainActivity against the stand-in server and drives it as a user would. */
class TestSupport {

	static ActivityController<mainActivity> launch() throws Exception {
		FeedServer.start();
		final ActivityController<mainActivity> controller = Robolectric.buildActivity(mainActivity.class).setup();
		final mainActivity activity = controller.get();
		// The wait happens only when the layout has testopp; otherwise launch returns straight
		// after setup.
		if (activity.findViewById(R.id.testopp) != null) {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf((WebView) activity.findViewById(R.id.testopp)).getLastLoadDataWithBaseURL() != null
							&& list(activity, R.id.main_layout).getAdapter() != null
							&& list(activity, R.id.main_layout_popular).getAdapter() != null;
				}
			});
		}
		return controller;
	}

	static void waitUntil(Callable<Boolean> done) throws Exception {
		// At most 200 rounds of 50 ms, about 10 seconds. The condition is checked before each
		// sleep, and when time runs out the method returns without failing, leaving the caller's
		// asserts to report it.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		// This last idle runs any work posted during the round in which the condition became true.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(mainActivity activity, int layout) {
		// Each tab's layout keeps its list under android.R.id.list, so the layout id chooses which
		// tab's list is returned.
		return (ListView) activity.findViewById(layout).findViewById(android.R.id.list);
	}

	/** Selects the tab, then taps the row of the list in that tab's layout. */
	static void tapRow(mainActivity activity, int tab, ListView list, int row) {
		activity.getSupportActionBar().setSelectedNavigationItem(tab);
		idle();
		// getChildAt only returns rows that are laid out, and the row index is passed as both
		// position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
	}

	static String text(mainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Takes the network away and returns it, for setNetwork to give it back. */
	static NetworkInfo goOffline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// A null active network makes the app see no connection.
		setNetwork(null);
		return network;
	}

	static void setNetwork(NetworkInfo network) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(network);
	}

	/** Holds the AsyncTasks started from now on until the returned executor's runAll. */
	static PausedExecutorService holdTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		// Every AsyncTask started after this call queues on this executor until runAll.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}
}
