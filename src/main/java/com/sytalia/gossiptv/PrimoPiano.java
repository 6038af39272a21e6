/*
 * Shows one featured item in a WebView, filled from a JSON feed fetched over the network or read
 * from its saved copy when offline. The getData task parses the feed in the background. On the UI
 * thread it loads each Result's text as HTML, stores its url, title and id in fields, then opens
 * the matching comments page in a second WebView with JavaScript enabled. The share action hands
 * the stored title and url to shareHelper. VideoWebView sends .mp4 links to VideoActivity and
 * YouTube links to an ACTION_VIEW intent, and lets other links load in place. A second progress
 * dialog stays open until MyPictureListener sees the first drawn picture.
 */
package com.sytalia.gossiptv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;

import helpers.Adv;
import helpers.ConnectionDetector;
import helpers.Result;
import helpers.SearchResponse;
import helpers.shareHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PrimoPiano extends SherlockFragment {
	
	/**
	 * Created anew on each share action.
	 */
	shareHelper shareHelper;
	/**
	 * Titolo, url_pagina and Id hold the values of the last Result handled by onPostExecute and
	 * are null until it runs.
	 */
	public String share_url,share_title,url_pagina,Titolo,Id;
	private AdMarvelActivity adMarvelActivity = null;
	private AdMarvelVideoActivity adMarvelVideoActivity = null;
	private AdMarvelInterstitialAds adMarvelInterstitialAds;
	private boolean wasPaused;
	private Tracker tracker;
	private String fragmentId;
    private String activityId;
	public static final int TABLET_MIN_DP_WEIGHT = 450;
	public String Text;
	private WebView webDisqus;
	/**
	 * Kept separate from the video list's cache file so the two feeds don't overwrite each other's
	 * saved copy.
	 */
	private final String TEMP_FILE_NAME = "gossiptv_pp_2013.txt";
	private File tempFile;
	private SearchResponse response;
	/**
	 * Separate from the task's own dialog; it covers the WebView while the HTML renders and is
	 * closed by MyPictureListener.
	 */
	private ProgressDialog mProgressDialog;

	final String url = "http://mobile.celebfeed.example/android/cache/video_pp.txt";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
    	// fragment.
    	setHasOptionsMenu(true);
    	
    	 View v = inflater.inflate(R.layout.single_video_pp, container, false);
         
	     // The view is passed in because getView() stays null until onCreateView returns; the task
	     // keeps it to find the ScrollView.
	     new getData().execute(v);
    	
    	return v;
    }


	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	
		
		Adv basso = new Adv(getActivity(), getActivity());
		basso.getBanner(getActivity(),view);
	}
	

	
	@Override
	public void onStart(){
    	super.onStart();
    	EasyTracker.getInstance().activityStart(getActivity());
        EasyTracker.getInstance().setContext( getActivity().getApplicationContext());
		this.tracker = EasyTracker.getTracker();
		this.fragmentId = this.getClass().getSimpleName();
		this.activityId = this.getActivity().getClass().getSimpleName();
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	EasyTracker.getInstance().activityStop(getActivity());
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	this.wasPaused = true;
    }
    
	@Override
	public void onResume(){
		super.onResume();
		// getView() returns a view here, unlike during onCreateView.
		View view = this.getView();
		GlobalVariables g = (GlobalVariables)this.getActivity().getApplication();
		// Same rule as the list: refetch only after a pause and only while ppLoaded() is false.
		if(this.wasPaused 
				&& !g.ppLoaded()
				)
			
			new getData().execute(view);
		this.tracker.sendView("Primo piano");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Copies the stored title and url before building the helper; if no data has loaded yet,
		// both are null.
		case R.id.action_customShare:
			share_title = Titolo;
			share_url = url_pagina;
			
			this.shareHelper = new shareHelper (this.getActivity(), this.getActivity() , "da CelebFeed", share_url, share_title);
	    	this.shareHelper.share();
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 

		// No menu is inflated here, so action_customShare must already be in the menu or findItem
		// returns null.
		menu.findItem(R.id.action_customShare).setVisible(true);
		share_title = Titolo;
		share_url = url_pagina;
		
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) { 
       
		// Runs each time the menu is shown, refreshing the share fields from the latest loaded
		// item.
		menu.findItem(R.id.action_customShare).setVisible(true);
		share_title = Titolo;
		share_url = url_pagina;

	}
	
	/**
	 * Blocking GET for the background task: the body stream on status 200, null on any other
	 * status or an IOException, with the request aborted on failure.
	 */
	private InputStream retrieveStream(String url) {  
    	
        DefaultHttpClient client = new DefaultHttpClient();
        
        HttpGet getRequest = new HttpGet(url);

        
        try {

           HttpResponse getResponse = client.execute(getRequest);
           final int statusCode = getResponse.getStatusLine().getStatusCode();
           

           if (statusCode != HttpStatus.SC_OK) {
              Log.w(getClass().getSimpleName(), 
                  "Error " + statusCode + " for URL " + url);
              return null;
              
           }

           HttpEntity getResponseEntity = getResponse.getEntity();
           
           return getResponseEntity.getContent();
           
        } 
        catch (IOException e) {
           getRequest.abort();
           Log.w(getClass().getSimpleName(), "Error for URL " + url, e);
           
        }

        return null;

     }
	
	
	/**
	 * Returning true means the link was handled by starting an activity; false lets the WebView
	 * load it itself.
	 */
	private class VideoWebView extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
	    	if (url.endsWith(".mp4")) {
	    		Intent intent = new Intent(view.getContext(), VideoActivity.class);
	        	intent.putExtra("KEY_VIDEO_URL", url);
	        	startActivity(intent);
	    	} else if (url.startsWith("http://www.youtube")) {
	    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    	} else {
	    		result = false;
	    	}
			return result;
	    }

	}
	
	/**
	 * Closes the render dialog once the WebView has drawn new content.
	 */
	class MyPictureListener implements WebView.PictureListener {
	    @Override
	    public void onNewPicture(WebView view, Picture picture) {
	    	if ((mProgressDialog!=null) && mProgressDialog.isShowing()) {
		        mProgressDialog.dismiss();
		    } 
	    }
	}
	
	private class getData extends AsyncTask<View, Void, SearchResponse> {
		
		private ProgressDialog dialog;
		private String loading;
		private View myview;
		
		@Override
		protected void onPreExecute() {
			loading = getResources().getString(R.string.loading);
			
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(loading);
			dialog.show();
		}

		@Override
		protected SearchResponse doInBackground(View... params) {
			 // The view is stored before the activity check so onPostExecute can use it.
			 myview = params[0];
			 // The user may have left the app while the task waited for its turn
			 if (getActivity() == null)
				 return null;
			 File cDir = getActivity().getCacheDir();
	    		tempFile = new File(cDir.getPath() + "/" + TEMP_FILE_NAME);
	    		
	    		ConnectionDetector cd = new ConnectionDetector(getActivity());
	    		// As in the video list, a multi-line body leaves only the last line in response
	    		// and in the cache file.
	    		if(cd.isNetworkAvailable()){
	    			try	{
			    		 InputStream source = retrieveStream(url);
			    		 Gson gson = new Gson();
			
			    		  /* Now that we have the source, we can try out the GSON parsing */
			    		 Reader reader = new InputStreamReader(source);
			
			    		 BufferedReader bReader = new BufferedReader(reader);
			    		 String strLine;
			    		 try {
			    		 while ((strLine = bReader.readLine()) != null) {
			    			 response = gson.fromJson(strLine, SearchResponse.class);
			    			 
			    			try {
			    			  // Create file 
			    			  FileWriter fstream = new FileWriter(tempFile);
			    			  fstream.write(strLine);
			    			  //Close the output stream
			    			  fstream.close();
			    			  } catch (IOException e) {
			    				e.printStackTrace();
			    			}
			    		 }
			    		 } finally {
			    		 bReader.close();
			    		 }
			    		 
			    		 // Reached only when the download and every parse finish without an
			    		 // exception; the offline path does not set the flag here.
			    		 GlobalVariables g = (GlobalVariables)getActivity().getApplication();
						 g.setppLoaded();
	       			} catch (final Exception e) { 
		       			 e.printStackTrace();
		       		 }
	    		} else{
		        	try {
		   				FileReader fr = new FileReader(tempFile);
		   				Gson gson = new Gson();
		   				BufferedReader bReader = new BufferedReader(fr);
		   				String toRead = "";
		   				String strLine;
		   				try {
				    	while((strLine = bReader.readLine()) != null){
				    		toRead += strLine;
				    	} 
				    	response = gson.fromJson(toRead, SearchResponse.class);
		   				} finally {
				    	bReader.close();
		   				}
				    } catch (FileNotFoundException e) {
				    	/* torniamo vuoti */	  
				    } catch (IOException e) {
						e.printStackTrace();
					}
		        	 
		        }
				return response;
			}
			
			 @Override
			 protected void onPostExecute(SearchResponse response) {
				 // The user left the app while the task ran
				 if (getActivity() == null)
					 return;
				 // A null response only closes the task dialog and leaves the flag to be retried
				 // on resume.
				 if (response != null){
				 if (dialog.isShowing()) {
					dialog.dismiss();
				 }
		        WebView lblText = (WebView) getView().findViewById(R.id.testopp);
	
		        List<Result> results = response.children;
		        // Each result overwrites the stored fields and reloads the same WebView, so with
		        // two results the second one is what stays shown.
		        for (Result result : results) {
		        Text = result.text + " ...";
		        url_pagina = result.url;
		        Titolo = result.title;
		        Id = result.id;
					// Closes any earlier render dialog first, so only one is open at a time.
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					mProgressDialog = ProgressDialog.show(getActivity(), "", "Caricamento...", true);
					// The dialog cannot be cancelled by the user; only MyPictureListener closes
					// it.
					mProgressDialog.setCancelable(false);
					lblText.getSettings().setDefaultTextEncodingName("utf-8");
					lblText.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					lblText.setWebViewClient(new VideoWebView());
					lblText.setPictureListener(new MyPictureListener());
					lblText.getSettings().setLoadWithOverviewMode(true);
					lblText.getSettings().setUseWideViewPort(true);
					// With a null base URL, the HTML is shown without a page address to resolve
					// relative links against.
					lblText.loadDataWithBaseURL(null, Text, "text/html", "utf-8", null);
					// Uses the view passed to execute rather than getView().
					ScrollView sView = (ScrollView)myview.findViewById(R.id.ScrollViewpp);
			        sView.setVerticalScrollBarEnabled(false);
			        sView.setHorizontalScrollBarEnabled(false);

				}
			
			// Also covers the offline path, so a response read from the saved copy counts as
			// loaded too.
			GlobalVariables g = (GlobalVariables)getActivity().getApplication();
			g.setppLoaded();
			
			
			// The comments view is set up only when a response exists, and it uses the Id of the
			// last result.
			webDisqus = (WebView) getView().findViewById(R.id.commentipp);
			
			WebSettings webSettings = webDisqus.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webDisqus.requestFocusFromTouch();
			
			// A plain WebViewClient keeps links clicked in the comments page inside this WebView.
			webDisqus.setWebViewClient(new WebViewClient());
			webDisqus.setWebChromeClient(new WebChromeClient());
			// This local url shadows the feed url field; Id is appended unencoded.
			String url = "http://mobile.celebfeed.example/android/showcomments.php?what=video&disqus_id="+Id;
			webDisqus.loadUrl(url);
			
		 }
				 else if (dialog.isShowing()) {
					dialog.dismiss();
				 }
	 }
		
	}
}
