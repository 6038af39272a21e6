/*
 * Plays one video from a URL passed under KEY_VIDEO_URL, preceded by a preroll ad run by an
 * in-stream ad controller. onCreate builds the controller only when online and given extras.
 * onResume then calls playPauseClick, which in the stop state asks the controller to run its
 * preroll, and the controller's proceedStart callback removes the ad holder and calls
 * startPlayback. playerState holds stop, play or pause and is switched by playPauseClick,
 * startPlayback and the player's finish listener. updateDisplay recomputes screen and preview
 * sizes, which the controller reads through updateDimensions.
 */
package com.sytalia.gossiptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.ois.android.OIS;
import com.ois.android.controller.OISinstreamController;

import helpers.ConnectionDetector;
import helpers.ExtVideoView;

public class VideoActivity extends Activity {

	String adCall;
	private ProgressDialog dialog;
	private FrameLayout videoFrame;
	private ExtVideoView videoView;
	private MediaController controller;
	/**
	 * One of "stop", "play" or "pause". It stays "stop" until startPlayback runs from
	 * proceedStart.
	 */
	private String playerState = "stop";
	/**
	 * Set only by updateDisplay and read by updateDimensions to choose full-screen or preview
	 * size.
	 */
	private int orientation;
	private int displayWidth;
	private int displayHeight;
	private int previewWidth;
	private int previewHeight;
	private RelativeLayout videoHolder;
	private OISinstreamController instreamSDK;
	private View videoClick;
	private LinearLayout linearDaddy;

	private String urlVideo;

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes are recomputed on every focus change, including when the window is first shown, as
		// well as on configuration changes.
		this.updateDisplay();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.updateDisplay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final ConnectionDetector cd = new ConnectionDetector(this);

		// onCreate sets up the ad SDK only online and with a video URL: without it nothing can play
		if (cd.isNetworkAvailable() && this.instreamSDK != null) {
			// From "stop" this starts the preroll; from "pause", as left by onPause, it resumes
			// the content.
			this.playPauseClick(this.videoView);
			
		}
		else {
			this.videoFrame.setVisibility(View.INVISIBLE);
			// The frame is hidden and confirming the alert finishes the activity, so an offline
			// start never reaches playback.
			new AlertDialog.Builder(this)
					.setTitle("Nessuna connessione")
					.setMessage("E' necessaria una connessione a internet per caricare il video.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,
								final int which) {
							VideoActivity.this.finish();
						}
					}).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playing content is paused here and played on by onResume
		if (this.playerState.equals("play")) {
			this.playPauseClick(this.videoView);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.video_smartclip);
		this.videoView = (ExtVideoView) this.findViewById(R.id.videoView);
		this.videoClick = this.findViewById(R.id.videoClick);
		this.videoFrame = (FrameLayout) this.findViewById(R.id.videoFrame);

		final ConnectionDetector cd = new ConnectionDetector(this);
		if( cd.isNetworkAvailable()) {
			// The loading dialog stays up until the controller calls willShowAd or showControls.
			this.dialog = ProgressDialog.show(this, "", "Caricamento...");
			setListener();
	    	Bundle extras = getIntent().getExtras();
	    	if( extras != null ) {
	    		urlVideo = extras.getString("KEY_VIDEO_URL");
	    		// initSDK does not read its first argument; the preroll URL is configured inside
	    		// it.
	    		initSDK(adCall, urlVideo);
	    	}

			this.dialog.show();
		}
	}

	private void initSDK( String adCall, final String urlVideo ) {
		this.videoHolder = (RelativeLayout) this.findViewById(R.id.videoHolder);
		// The controller draws ads in videoHolder, which proceedStart later removes from the
		// frame.
		this.instreamSDK = new OIS(this).instreamController(this.videoHolder);

		this.instreamSDK.setResponseListener(new OISinstreamController.ResponseListener() {

			@Override
			public void proceedStart() {
				// Called when the content may begin. The dialog covers loading while removing the
				// ad holder uncovers the video view.
				VideoActivity.this.dialog.show();
				VideoActivity.this.videoFrame.removeView(VideoActivity.this.videoHolder);
				VideoActivity.this.startPlayback( urlVideo );
			}

			@Override
			public void proceedEnd() {
			}

			@Override
			public void updateProgress(final int durationTime,
					final int positionTime, final int bufferPercent) {
			}

			@Override
			public void showControls() {
				VideoActivity.this.dialog.dismiss();

			}

			@Override
			public void hideControls() {
			}

			@Override
			public void pauseContent(final boolean pause) {
				// The controller pauses and resumes the content itself, apart from playerState.
				if (pause) {
					VideoActivity.this.videoView.pause();
				} else {
					VideoActivity.this.videoView.start();
				}
			}

			@Override
			public void midrollIsActive(final boolean active) {
			}

			@Override
			public int[] updateDimensions(final int adWidth, final int adHeight) {
				int[] dim;
				// Tells the controller how large to draw the ad: the full display in landscape,
				// the computed preview size otherwise.
				if (VideoActivity.this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					dim = new int[] { VideoActivity.this.displayWidth,
							VideoActivity.this.displayHeight };
				} else {
					dim = new int[] { VideoActivity.this.previewWidth,
							VideoActivity.this.previewHeight };
				}
				return dim;

			}

			@Override
			public void linearPreparedToPlay() {
			}

			@Override
			public void didFailLoad() {
			}

			@Override
			public void willShowAd() {
				VideoActivity.this.dialog.dismiss();
			}

			@Override
			public boolean handleClickThru(final String URL) {
				return false;
			}

			public int[] updateDimensions() {
				int[] dim;
				if (VideoActivity.this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					dim = new int[] { VideoActivity.this.displayWidth,
							VideoActivity.this.displayHeight };
				} else {
					dim = new int[] { VideoActivity.this.previewWidth,
							VideoActivity.this.previewHeight };
				}
				return dim;

			}
		});
		this.instreamSDK.config().addPreroll("http://ae.amgdgt.com/ads?t=de&p=YOUR_PUBLISHER_ID&pl=YOUR_PLACEMENT_ID&cat=&sz=400x320&rnd=[random]");
		this.instreamSDK.config().setCountdownEnabled(true);
		this.instreamSDK.config().setCountdownText(
				"Il video inizierà tra [remaining] secondi");
		this.instreamSDK.config().setclickThruAlertEnabled(false);

	}

	private void updateDisplay() {
		final Display display = this.getWindowManager().getDefaultDisplay();
		this.displayWidth = display.getWidth();
		this.displayHeight = display.getHeight();
		this.previewWidth = this.displayWidth;
		// This is width squared over height. A 480x800 portrait screen gives 800/480 ≈ 1.667 and
		// 480/1.667 = 288, so the preview is 480x288.
		this.previewHeight = (int) (this.displayWidth / ((double) this.displayHeight / this.displayWidth));

		// A square display counts as portrait.
		if (display.getHeight() >= display.getWidth()) {
			this.orientation = Configuration.ORIENTATION_PORTRAIT;
			this.videoView.setDimensions(this.previewWidth,
					this.previewHeight);
			this.videoView.getHolder().setFixedSize(this.previewWidth,
					this.previewHeight);
		} else {
			this.orientation = Configuration.ORIENTATION_LANDSCAPE;
			this.videoView.setDimensions(this.displayWidth,
					this.displayHeight);
			this.videoView.getHolder().setFixedSize(this.displayWidth,
					this.displayHeight);
		}
		// instreamSDK is still null before initSDK runs and stays null when offline, so resize is
		// skipped then.
		if (this.instreamSDK != null)
			this.instreamSDK.resize();

	}

	private void setListener() {

		this.videoView.setStateListener(new ExtVideoView.StateListener() {

			@Override
			public void onPause() {

			}

			@Override
			public void onPlay() {

			}

			@Override
			public void onFinish() {
				// When the content ends, the activity closes.
				VideoActivity.this.playerState = "stop";
				VideoActivity.this.finish();

			}
		});
	}

	public void playPauseClick(final View v) {

		// Not started yet: let the ad SDK run the preroll before the content
		if (this.playerState.equals("stop")) {
			// The state stays "stop" here; it becomes "play" only when the controller's
			// proceedStart calls startPlayback.
			this.videoView.stopPlayback();
			this.instreamSDK.onBeforeContent();
		} else if (this.playerState.equals("pause")) {
			this.playerState = "play";
			this.videoView.start();

		} else if (this.playerState.equals("play")) {
			this.playerState = "pause";
			this.videoView.pause();
		}

	}

	private void startPlayback( final String urlVideo ) {
		// Set first so that onPause sees the content as playing and pauses it.
		this.playerState = "play";
		this.videoView.setVideoURI(Uri.parse(urlVideo));
		this.videoView.setBackgroundDrawable(null);
		this.controller = new MediaController(this);
		this.controller.setAnchorView(this.videoView);
		this.controller.setMediaPlayer(this.videoView);
		this.videoView.setMediaController(this.controller);
		this.videoView.start();
		// The overlay is raised above the video so taps toggle play and pause and show the
		// controls. Taps are ignored while an ad plays, and they leave playerState unchanged.
		this.videoClick.bringToFront();
		this.videoClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!VideoActivity.this.instreamSDK.adIsPlaying())
					if (VideoActivity.this.videoView.isPlaying()) {
						VideoActivity.this.videoView.pause();
						VideoActivity.this.controller.show();
					} else {
						VideoActivity.this.videoView.start();
						VideoActivity.this.controller.show();
					}
			}
		});
	}
	
	
	 @Override
	 public void onStart() {
		 super.onStart();
		    // Analytics track this activity from onStart until onStop.
		    EasyTracker.getInstance().activityStart(this);
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	        EasyTracker.getInstance().activityStop(this);
	    }
	}
