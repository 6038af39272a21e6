// Stand-in for AdMob's banner view: no ads are shown here; the app only destroys it.
package com.google.ads;

public class AdView {

	/**
	 * Empty here; AdMob's destroy releases the banner's resources.
	 */
	public void destroy() {
	}
}
