/*
 * Requests AdMarvel ads under one partner id. getBanner and getBanner2 differ only in the site id
 * they send. getInterstitial builds a new AdMarvelInterstitialAds on the constructor's context for
 * each request and passes it the parent activity.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelView;
import com.sytalia.gossiptv.R;

/**
 * AdMarvel ads: the banner in a page's R.id.admarvel view and the interstitial of the detail pages.
 */
public class Adv {

	private static final String PARTNER_ID = "gossiptv";
	private static final String SITE_ID_BANNER = "gossiptv_primopiano";
	private static final String SITE_ID_BANNER2 = "gossiptv_video";
	private static final String SITE_ID_INTERSTITIAL = "gossiptv_interstitial";

	private final Context context;

	public Adv(Context context, Activity activity) {
		this.context = context;
	}

	/**
	 * The given view must contain an AdMarvelView with id admarvel; otherwise the lookup yields
	 * null and the call fails.
	 */
	public void getBanner(Activity activity, View view) {
		((AdMarvelView) view.findViewById(R.id.admarvel)).requestNewAd(PARTNER_ID, SITE_ID_BANNER, activity);
	}

	public void getBanner2(Activity activity, View view) {
		((AdMarvelView) view.findViewById(R.id.admarvel)).requestNewAd(PARTNER_ID, SITE_ID_BANNER2, activity);
	}

	public void getInterstitial(Activity activity, Activity parent) {
		new AdMarvelInterstitialAds(context).requestNewInterstitialAd(PARTNER_ID, SITE_ID_INTERSTITIAL, parent);
	}
}
