/*
 * Shows one video item inside a fragment. The title, page URL and HTML text come from the fragment
 * arguments. The HTML renders in a WebView whose link handler sends .mp4 links to VideoActivity
 * and links with a fixed prefix to an external viewer. When the network is up, a second WebView
 * loads a remote comments page keyed by the encoded item id. Banner and interstitial ads are set
 * up before the arguments are read. Analytics start in onStart, so the tracker exists before
 * onResume sends the screen view.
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

public class SingleMenuItemActivity3 extends SherlockFragment {
	public static final int TABLET_MIN_DP_WEIGHT = 450;
	String Titolo;
	String Id;
	String url_pagina;
	public ImageLoader imageLoader;
	Bundle extras;
	private AdMarvelActivity adMarvelActivity = null;
    private AdMarvelVideoActivity adMarvelVideoActivity = null;
	String video_url;
	private WebView webDisqus;
	
	private String fragmentId;
	private String activityId;
	private Tracker tracker;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						 Bundle savedInstanceState) {
		
		// Lets the fragment add items to the options menu, which is rebuilt further down through
		// supportInvalidateOptionsMenu once the views are filled.
		setHasOptionsMenu(true);
		// Inflate view here..
		View view=inflater.inflate(R.layout.single_video_item3, container, false);
		

		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		/*
		 * Activate the ads
		 */
		Adv adv = new Adv(getActivity(), getActivity() );
		adv.getBanner2(getActivity(), view);
		adv.getInterstitial(getActivity(), getActivity());
		// Get the fragment arguments
		
		Bundle extras = getArguments();
		// Without arguments none of the views are filled and only an error toast is shown.
		if (extras !=null) {
			String Text = extras.getString("KEY_TEXT");
			Titolo = extras.getString("KEY_TITLE");
			url_pagina = extras.getString("KEY_URL");
			Id = extras.getString("KEY_ID");
			
			// getView() returns the same root view that onCreateView returned, so these lookups
			// and view.findViewById below search the same tree.
			TextView titolo = (TextView) getView().findViewById(R.id.titolo_video03);
			titolo.setText(Titolo);
			TextView url_video = (TextView) getView().findViewById(R.id.url_video03);
			url_video.setText(url_pagina);

			WebView lblText = (WebView) getView().findViewById(R.id.testo03);
			
			lblText.getSettings().setDefaultTextEncodingName("utf-8");
			// The HTML text is loaded as data with no base URL, and the UTF-8 encoding set here
			// and above keeps accented characters intact.
			lblText.loadDataWithBaseURL(null, Text, "text/html", "utf-8", null);
			lblText.getSettings().setLoadWithOverviewMode(true);
			lblText.getSettings().setUseWideViewPort(true);
			// Taps on links inside the text go through VideoWebView, which decides whether to open
			// them elsewhere.
			lblText.setWebViewClient(new VideoWebView());
			
			
			
	        //Comments code
		     ConnectionDetector cd = new ConnectionDetector( getActivity() );	
		 	// When offline, the comments WebView is left untouched and no request is made.
		 	if( cd.isNetworkAvailable() )
		 	{		
		 	//CARICA I COMMENTI
		 	webDisqus = (WebView) getView().findViewById(R.id.commenti03);
			
			
			
			WebSettings webSettings2 = webDisqus.getSettings();
			webSettings2.setJavaScriptEnabled(true);
			webSettings2.setBuiltInZoomControls(true);

			webDisqus.requestFocusFromTouch();
			
			// A plain WebViewClient keeps the comment page's navigation inside this WebView
			// instead of handing it to a browser.
			webDisqus.setWebViewClient(new WebViewClient());
			
			webDisqus.setWebChromeClient(new WebChromeClient());
			
			// The item id is URI-encoded so characters such as spaces or & cannot break the query
			// string.
			webDisqus.loadUrl("http://mobile.newsportal.example/android/showcomments.php?what=video&disqus_id="+Uri.encode(Id));
		 	}
		 	
		 	//END Comments Code
			ScrollView sView = (ScrollView)view.findViewById(R.id.ScrollView03);
			sView.setVerticalScrollBarEnabled(false);
			sView.setHorizontalScrollBarEnabled(false);
			
			// Asks the host activity to rebuild the options menu now that the views are filled.
			getActivity().supportInvalidateOptionsMenu( );
	} 
	else
	{
		Toast.makeText(getActivity(), "Si è verificato un errore", Toast.LENGTH_LONG).show();
	}
	

	}
	 @Override
	 public void onStart() {
		 super.onStart();
		    EasyTracker.getInstance().activityStart(this.getActivity());
	        EasyTracker.getInstance().setContext(this.getActivity().getApplicationContext());
		    // The tracker is fetched here because onResume, which always follows onStart, sends
		    // the screen view through it.
		    tracker = EasyTracker.getTracker();
	        
	        fragmentId = this.getClass().getSimpleName();
	        activityId = this.getActivity().getClass().getSimpleName();
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	        EasyTracker.getInstance().activityStop(this.getActivity());
	    }
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	
	    	tracker.sendView("Video singolo da ricerca (no play)");
	    	
	    	 
	    }

	
	/**
	 * Decides for each link in the text whether this WebView loads it or the link is handed off to
	 * another activity.
	 */
	private class VideoWebView extends WebViewClient 
	{
		@Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// true means the link was handled here and the WebView will not load it. Only the last
			// branch sets false to let it load normally. For example, a URL ending in clip.mp4
			// starts VideoActivity with that URL under KEY_VIDEO_URL.
			boolean result = true;
			
			if( url.endsWith(".mp4") ) {
				Intent i = new Intent( view.getContext(), VideoActivity.class );
				i.putExtra("KEY_VIDEO_URL", url);
				SingleMenuItemActivity3.this.startActivity(i);
				
				
			} else if( url.startsWith("http://www.youtube") ) {
				Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    SingleMenuItemActivity3.this.startActivity(intent);				
				
			} else {
				result = false;
			}

			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
		}
		
	}
	
}
