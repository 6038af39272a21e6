/*
 * Fragment for a single video reached from a most-viewed list, going by its analytics screen name.
 * onViewCreated takes the text, title, page URL and id from the arguments and shows them in the
 * views of its own layout. The HTML text goes into a WebView whose links are routed through
 * VideoWebView, and, if a network is available, a comments page keyed by the id loads into a
 * second WebView. The tracker is looked up in onStart and used in onResume, which depends on
 * onStart having run first.
 */
package com.sytalia.gossiptv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import helpers.Adv;
import helpers.ConnectionDetector;
import helpers.ImageLoader;

public class SingleMenuItemActivity2  extends SherlockFragment  {
	public ImageLoader imageLoader;
    public static final int TABLET_MIN_DP_WEIGHT = 450;
  
    // String values
    String  Titolo;
	String url_pagina;
	String Id;
	String video_url;
    // AdMarvel
    private AdMarvelActivity adMarvelActivity  = null;
    private AdMarvelVideoActivity adMarvelVideoActivity  = null;
    // Disqus
    private WebView webDisqus;
	Bundle extras;
	
	// Analytics
	private Tracker tracker;
    private String fragmentId;
    private String activityId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Opts into the options menu; supportInvalidateOptionsMenu below refreshes it after the
		// content is set.
		setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.single_video_item2, container, false);

		return view;
	}
	
	@Override
	   public void onViewCreated(View view, Bundle savedInstanceState) {
		
		Adv adv = new Adv(this.getActivity(), this.getActivity());
		
		adv.getBanner2(this.getActivity(), view);
		adv.getInterstitial(this.getActivity(), this.getActivity());
		
			Bundle extras = this.getArguments();
			// A null bundle skips every view update and shows an error toast instead.
			if (extras != null) {
				
				// Text lives only in this method, unlike the other values, which stay on the
				// fragment.
				String Text = extras.getString("KEY_TEXT");
				Titolo = extras.getString("KEY_TITLE");
				url_pagina = extras.getString("KEY_URL");
				Id = extras.getString("KEY_ID");

				TextView titolo = (TextView) getView().findViewById(R.id.titolo_video02);
				titolo.setText(Titolo);

				TextView url_video = (TextView) getView().findViewById(R.id.url_video02);
				url_video.setText(url_pagina);

				// Text of the video, with utf-8 support
				WebView lblText = (WebView) getView().findViewById(R.id.testo02); 
				// UTF-8 decoding keeps accented characters intact; the overview and wide-viewport
				// settings fit the page to the screen width.
				lblText.getSettings().setDefaultTextEncodingName("utf-8");
				lblText.loadDataWithBaseURL(null, Text, "text/html", "utf-8", null);
				lblText.getSettings().setLoadWithOverviewMode(true);
				lblText.getSettings().setUseWideViewPort(true);
				lblText.setWebViewClient(new VideoWebView());
				
				// Get connection detector
				ConnectionDetector cd = new ConnectionDetector(getActivity());

				// Check if internet connection is active
				if (cd.isNetworkAvailable())
				{

					/** COMMENTS **/
					// Disqus
					webDisqus = (WebView) getView().findViewById(R.id.commenti02); 
					
					WebSettings webSettings2 = webDisqus.getSettings(); 
					// The comments page needs JavaScript to run; built-in zoom lets the user scale
					// it.
					webSettings2.setJavaScriptEnabled(true);
					webSettings2.setBuiltInZoomControls(true);
					
					// Focus lets the page's text fields take keyboard input.
					webDisqus.requestFocusFromTouch(); 
					// The default WebViewClient keeps followed links in this view rather than
					// opening a browser, and the chrome client handles script dialogs and
					// progress.
					webDisqus.setWebViewClient(new WebViewClient());
					webDisqus.setWebChromeClient(new WebChromeClient());
				
					// Skipped when offline, leaving the comments area blank; a null Id becomes the
					// text "null" in the query.
					webDisqus.loadUrl("http://mobile.videoportal.example/android/showcomments.php?what=video&disqus_id="+ Id);
					/** END COMMENTS **/
				}

				ScrollView sView = (ScrollView)view.findViewById(R.id.ScrollView02);
				sView.setVerticalScrollBarEnabled(false);
				sView.setHorizontalScrollBarEnabled(false);

				// Rebuilds the activity's menu so this fragment's items appear.
				getActivity().supportInvalidateOptionsMenu();
			}
			else
			{ 
				Toast.makeText(getActivity(), "Si è verificato un errore", Toast.LENGTH_LONG).show();
			}

	}

	/** ANALYTICS **/
    @Override
    public void onStart() {
        super.onStart();
        // Start Google Tracker on this activity
        EasyTracker.getInstance().activityStart(this.getActivity()); 

        EasyTracker.getInstance().setContext(this.getActivity().getApplicationContext());
        // Set before onResume needs it.
        tracker = EasyTracker.getTracker();
        fragmentId = this.getClass().getSimpleName();
        activityId = this.getActivity().getClass().getSimpleName();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop Google Tracker on this activity
        EasyTracker.getInstance().activityStop(this.getActivity());
    }
    
    @Override
    public void onResume() {
        // Each resume records another screen view.
        super.onResume();
	    // Send to Google Analytics
        tracker.sendView("Video singolo da più visti (no play)");
    }
    
    /** END ANALYTICS **/

	
	// Internal web view client.
    private class VideoWebView extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean handled = true;
                    if(url.endsWith(".mp4")) {
                    		Intent intent = new Intent(view.getContext(), VideoActivity.class);
                    		intent.putExtra("KEY_VIDEO_URL", url);
                            startActivity(intent);
                     } else if (url.startsWith("http://www.youtube")) {
                    	Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent2);
                    } else {
                            handled = false;
                    }
                    return handled;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                    // Only defers to the default handling once a page finishes.
                    super.onPageFinished(view, url);
            }

    }
}
