// Stand-in for the smartclip instream SDK's controller: no ad server can be had here, so the
// preroll step has no ad and hands on to the content at once.
package com.ois.android.controller;

public class OISinstreamController {

	public interface ResponseListener {
		void proceedStart();
		void proceedEnd();
		void updateProgress(int durationTime, int positionTime, int bufferPercent);
		void showControls();
		void hideControls();
		void pauseContent(boolean pause);
		void midrollIsActive(boolean active);
		int[] updateDimensions(int adWidth, int adHeight);
		void linearPreparedToPlay();
		void didFailLoad();
		void willShowAd();
		boolean handleClickThru(String url);
	}

	public static class Config {
		public void addPreroll(String adCall) {
		}

		public void setCountdownEnabled(boolean enabled) {
		}

		public void setCountdownText(String text) {
		}

		public void setclickThruAlertEnabled(boolean enabled) {
		}
	}

	private final Config config = new Config();
	private ResponseListener listener;

	public void setResponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	public Config config() {
		return config;
	}

	public void resize() {
	}

	/** The preroll step: with no ad, the content starts and gets its controls back. */
	public void onBeforeContent() {
		listener.proceedStart();
		listener.showControls();
	}

	public boolean adIsPlaying() {
		return false;
	}
}
