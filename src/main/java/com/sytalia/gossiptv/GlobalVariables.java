package com.sytalia.gossiptv;

import android.app.Application;

/**
 * Remembers which feeds have loaded, so a page resumed after a pause loads again only if it
 * had not.
 */
public class GlobalVariables extends Application {

	/**
	 * Both flags start false and only ever turn true; nothing here resets them.
	 */
	private boolean ppLoaded;
	private boolean videoLoaded;

	public boolean ppLoaded() {
		return ppLoaded;
	}

	public void setppLoaded() {
		ppLoaded = true;
	}

	public boolean videoLoaded() {
		return videoLoaded;
	}

	public void setVideoLoaded() {
		videoLoaded = true;
	}
}
