// Stand-in for the AdMarvel SDK's interstitial ads: no ad server can be had here, so a request
// gets no ad and nothing is shown. It counts the requests it gets.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;

public class AdMarvelInterstitialAds {

	public static int requests;

	public AdMarvelInterstitialAds(Context context) {
	}

	public void requestNewInterstitialAd(String partnerId, String siteId, Activity activity) {
		requests++;
	}
}
