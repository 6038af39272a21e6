// Stand-in for the AdMarvel SDK's banner view: no ad server can be had here, so a request gets
// no ad and the empty banner is hidden.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AdMarvelView extends LinearLayout {

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestNewAd(String partnerId, String siteId, Activity activity) {
		setVisibility(GONE);
	}

	/** Releases the banner: it leaves its layout. */
	public void destroy() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
