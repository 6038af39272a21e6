// Stand-in for Google Analytics v2's Tracker: records the screen views it is sent, in order.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	public final List<String> sentViews = new ArrayList<String>();

	public void sendView(String appScreen) {
		sentViews.add(appScreen);
	}
}
