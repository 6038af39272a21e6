/*
 * Runs Robolectric tests on the launched mainActivity. One checks that ads are requested, that
 * opening a detail page asks for an interstitial, and that destroying the activity detaches the
 * banner. The other collects the screen names sent to the tracker across the tabs, the search and
 * the detail pages.
 */
package com.sytalia.gossiptv;

import static com.sytalia.gossiptv.TestSupport.launch;
import static com.sytalia.gossiptv.TestSupport.list;
import static com.sytalia.gossiptv.TestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsAndScreensTest {

	@Test
	public void theBannersAndTheInterstitialAreRequestedAndOnDestroyDestroysTheBanner() throws Exception {
		ActivityController<mainActivity> controller = launch();
		mainActivity activity = controller.get();
		AdMarvelView banner = (AdMarvelView) activity.findViewById(R.id.admarvel);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_layout).findViewById(R.id.admarvel).getVisibility());

		// The counter is read before the tap, so the check holds whatever earlier tests left in
		// it; opening one detail page must add exactly one request.
		int interstitials = AdMarvelInterstitialAds.requests;
		tapRow(activity, 1, list(activity, R.id.main_layout), 0);
		assertEquals(interstitials + 1, AdMarvelInterstitialAds.requests);

		controller.destroy();
		assertNull(banner.getParent());
	}

	@Test
	public void eachScreenSendsItsNameToTheTracker() throws Exception {
		// Cleared first so that only this test's views are compared; the final check uses sets, so
		// order and repeated names do not matter.
		List<String> views = EasyTracker.getTracker().sentViews;
		views.clear();
		mainActivity activity = launch().get();
		tapRow(activity, 1, list(activity, R.id.main_layout), 0);
		tapRow(activity, 2, list(activity, R.id.main_layout_popular), 0);
		SearchTest.search(activity, "lago", true);
		ListView results = (ListView) activity.findViewById(R.id.myList);
		results.performItemClick(results.getChildAt(0), 0, 0);
		TestSupport.idle();

		// Seven distinct names: the first tab, the two video lists, a detail page opened from each
		// list and from the search results, and the search screen.
		assertEquals(new HashSet<String>(Arrays.asList("Primo piano", "Elenco ultimi video", "Elenco video più visti",
				"Video singolo da ultimi video (no play)", "Video singolo da più visti (no play)", "Ricerca video",
				"Video singolo da ricerca (no play)")), new HashSet<String>(views));
	}
}
