/*
 * Shows a list of videos parsed from a remote JSON feed, or from the copy of that feed last saved
 * in the app cache directory when no network is available. onCreateView inflates the layout and
 * starts the getData task. Its doInBackground fills the shared response field and returns it, and
 * onPostExecute turns each Result into a string map and installs a VideoListAdapter. Tapping a row
 * copies that map's fields into a Bundle and adds a detail fragment over mainLayout. After a
 * pause, onResume starts the task again only while the application-wide GlobalVariables flag
 * reports the videos as not loaded.
 */
package com.sytalia.gossiptv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;

import helpers.Adv;
import helpers.ConnectionDetector;
import helpers.Result;
import helpers.SearchResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The layout inflated in onCreateView must contain a ListView with the framework list id, because
 * getListView and setListAdapter look it up there.
 */
public class GossipVideoActivity extends  SherlockListFragment {

	    // Keys of the per-video maps
	    static final String KEY_ID = "id";
	    static final String KEY_TITLE = "title";
	    static final String KEY_THUMB_URL = "thumb_url";
	    static final String KEY_URL = "url";
	    /**
	     * Holds at most 50 characters of the excerpt with its HTML stripped, followed by "...", as
	     * built in onPostExecute.
	     */
	    static final String KEY_EXCERPT = "excerpt";
	    static final String KEY_TEXT = "text";
	    static final String KEY_VIDEO_URL = "video_url";
	    static final String KEY_DATA = "data_pub";
	    
	    // GossipPopularActivity sets its own feed, cache file, layout, detail tag and screen name
	    String url = "http://mobile.celebfeed.example/android/cache/video_2013.txt";
	    /**
	     * Inflated by onCreateView; it is the fragment's whole view.
	     */
	    int layout = R.layout.lista_video;
	    /**
	     * Id of the container the detail fragment is added into when a row is tapped.
	     */
	    int mainLayout = R.id.main_layout;
	    /**
	     * Tag under which the detail fragment is added, so the fragment manager can find it by
	     * tag.
	     */
	    String singleTag = "video_singolo";
	    /**
	     * Screen name sent to the tracker on every onResume.
	     */
	    String viewName = "Elenco ultimi video";
	    
	    /**
	     * Replaced by a new adapter on each successful load.
	     */
	    VideoListAdapter adapter;
	    ListView list;

		private Tracker tracker;
		private String fragmentId;
	    private String activityId;
		/**
		 * Set in onPause and not cleared anywhere here, so after the first pause every later
		 * resume checks the loaded flag.
		 */
		private boolean wasPaused;
		/**
		 * Joined to the cache directory in doInBackground; the file holds the last line written by
		 * the network path and is read back by the offline path.
		 */
		String TEMP_FILE_NAME = "gossiptv_video_2013.txt";
		private File tempFile;

		/**
		 * Written by the background task and kept between runs, so a later run that fails to fetch
		 * or parse returns the previous result.
		 */
		private SearchResponse response;
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	
	    	// This list contributes no action-bar items.
	    	setHasOptionsMenu(false);

	        View v = inflater.inflate(layout, container, false);
	        
	    	// onPostExecute runs later on the UI thread, after this view has been returned and
	    	// attached, so setListAdapter finds the list.
	    	new getData().execute();
	    	
	        return v;
	    }
	    
	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	    	
	    	// The banner is placed into the freshly created view.
	    	Adv basso = new Adv(getActivity(), getActivity());
        	basso.getBanner2(getActivity(), view);
        	
        	final ListView listView = getListView();
        	listView.setOnItemClickListener(new OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                     // The adapter's items are the HashMaps built in onPostExecute, so this cast
                     // matches what setListAdapter received.
                     HashMap<String, String> video = (HashMap<String, String>) parent.getAdapter().getItem(position);

                    // Read the clicked row's data
                     String Image = video.get(GossipVideoActivity.KEY_THUMB_URL);
                     String Video = video.get(GossipVideoActivity.KEY_URL);
                     String VideoUrl = video.get(GossipVideoActivity.KEY_VIDEO_URL);
                     // The title is read from the row's TextView, so it is the text shown in the
                     // row, not the map value.
                     String Title = ((TextView) view.findViewById(R.id.title)).getText().toString();
                     String Text =  video.get(GossipVideoActivity.KEY_TEXT);
                     String videoid = video.get(GossipVideoActivity.KEY_ID);
                     

                    // Open the single video fragment on top of the list
                    
                    SherlockFragment singleitem = newSingleItem();
                    Bundle bundle = new Bundle();
                    // The keys are the literal strings "KEY_ID", "KEY_TITLE" and so on, not the
                    // values of the constants such as "id"; the detail fragment must read these
                    // literal names.
                    bundle.putString("KEY_ID", videoid);
                    bundle.putString("KEY_TITLE", Title);
                    bundle.putString("KEY_THUMB_URL", Image);
                    bundle.putString("KEY_TEXT", Text);
                    bundle.putString("KEY_URL", Video);
                    bundle.putString("KEY_VIDEO_URL", VideoUrl);
                    bundle.putString("VIDEO", "yes");
                    singleitem.setArguments(bundle);
                    FragmentTransaction trans = getFragmentManager().beginTransaction();
                    trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // add, not replace, keeps the list underneath the detail fragment, and no
                    // addToBackStack call is made for this transaction.
                    trans.add(mainLayout, singleitem, singleTag);
                    
                    trans.commit();
               }
          });

	    }
	    
	    @Override
	    public void onDestroy(){
	    	super.onDestroy();
	    }
	    
	    /**
	     * Factory for the fragment opened on a row tap.
	     */
	    SherlockFragment newSingleItem() {
	    	return new SingleMenuItemActivity();
	    }
	    
	    public static Intent createIntent(Context activity){
	    	Intent i = new Intent(activity,GossipVideoActivity.class);
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	return i;
	    }
	    
	    /**
	     * Blocking GET that must run off the main thread. It returns the body stream for a 200
	     * response and null for any other status or an IOException. The caller owns the stream and
	     * must close it.
	     */
	    private InputStream retrieveStream(String url) {  
	    	
	        DefaultHttpClient client = new DefaultHttpClient();
	        
	        HttpGet getRequest = new HttpGet(url);

	        
	        try {

	           HttpResponse getResponse = client.execute(getRequest);
	           final int statusCode = getResponse.getStatusLine().getStatusCode();
	           

	           // Only an exact 200 is accepted; a 304 or a 404, for example, both log a warning
	           // and yield null.
	           if (statusCode != HttpStatus.SC_OK) {
	              Log.w(getClass().getSimpleName(), 
	                  "Error " + statusCode + " for URL " + url);
	              return null;
	              
	           }

	           HttpEntity getResponseEntity = getResponse.getEntity();
	           
	           return getResponseEntity.getContent();
	           
	        } 
	        catch (IOException e) {
	           // Aborting the request releases its connection after the failure.
	           getRequest.abort();
	           Log.w(getClass().getSimpleName(), "Error for URL " + url, e);
	           
	        }

	        return null;

	     }
	    
	    @Override
        public void onStart(){
	    	super.onStart();
	    	// Paired with activityStop in onStop, both reported for the host activity.
	    	EasyTracker.getInstance().activityStart(this.getActivity());
	        EasyTracker.getInstance().setContext( getActivity().getApplicationContext());
			// The tracker is set here, and onStart runs before onResume, so sendView there has a
			// tracker.
			this.tracker = EasyTracker.getTracker();
			this.fragmentId = this.getClass().getSimpleName();
			this.activityId = this.getActivity().getClass().getSimpleName();
	    }
	    
	    @Override
	    public void onStop(){
	    	super.onStop();
	    	EasyTracker.getInstance().activityStop(this.getActivity());
	    }
	    
	    @Override
	    public void onPause(){
	    	super.onPause();
	    	this.wasPaused = true;
	    }
	    
		@Override
		public void onResume(){
			super.onResume();
			
			// The cast requires the application class to be GlobalVariables.
			GlobalVariables g = (GlobalVariables)this.getActivity().getApplication();
			// On the first resume wasPaused is false, so no second task starts beside the one from
			// onCreateView. After a pause, a resume while videoLoaded() is still false, for
			// example because the earlier run ended with a null response, starts a new fetch.
			if(this.wasPaused 
					&& !g.videoLoaded()
					)
				new getData().execute();
			
			this.tracker.sendView(viewName);
		}

		/**
		 * Loads the feed off the UI thread and returns the parsed SearchResponse, or null when
		 * nothing could be read.
		 */
		private class getData extends AsyncTask<Void, Void, SearchResponse> {
			
			private ProgressDialog dialog;
			private String loading;
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work; the dialog stays up until
				// onPostExecute dismisses it.
				loading = getResources().getString(R.string.loading);
				
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage(loading);
				dialog.show();
			}

			@Override
			protected SearchResponse doInBackground(Void... params) {
				// The user may have left the app while the task waited for its turn
				if (getActivity() == null)
					return null;
				File cDir = getActivity().getCacheDir();
	    		tempFile = new File(cDir.getPath() + "/" + TEMP_FILE_NAME);
	    		
	    		ConnectionDetector cd = new ConnectionDetector(getActivity());
	    		// Online path: each line of the body is parsed on its own and also rewrites the
	    		// cache file, so with a multi-line body both response and the file end up holding
	    		// only the last line.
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
			    			 // A malformed line makes Gson throw; the outer catch handles it and
			    			 // response keeps its earlier value.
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
	        			} catch (final Exception e) { 
		       			 e.printStackTrace();
		       		 }
	    		} else{
		        	// Offline path: the saved lines are concatenated without separators and parsed
		        	// as one JSON document.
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
				// The field is returned, so a failed fetch still hands back the last good result
				// held by this fragment instance.
				return response;
			}
			
			 @Override
			 protected void onPostExecute(SearchResponse response) {
				 // The user left the app while the task ran
				 if (getActivity() == null)
					 return;
				 // A null response only closes the dialog, and the loaded flag stays unset, so the
				 // next resume after a pause retries.
				 if (response != null){
				GlobalVariables g = (GlobalVariables)getActivity().getApplication();
				// Marks the video list as loaded for onResume's check.
				g.setVideoLoaded();
		        if (dialog.isShowing()) {
					dialog.dismiss();
				}

		        ArrayList<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
	
		        List<Result> results = response.children;
		        for (Result result : results) {
		      
		            HashMap<String, String> map = new HashMap<String, String>();

		            // fromHtml strips the tags. A 120-character excerpt becomes its first 50
		            // characters plus "...", while a 20-character excerpt is kept whole and still
		            // gets "...".
		            String myexcerpt = Html.fromHtml(result.excerpt).toString();
		            	myexcerpt = myexcerpt.substring(0, Math.min(50, myexcerpt.length()));
	            		myexcerpt = myexcerpt + "...";
		            // adding each child node to HashMap key => value 
		            map.put(GossipVideoActivity.KEY_ID, result.id);
		            map.put(GossipVideoActivity.KEY_TITLE, result.title);
		    
		            map.put(GossipVideoActivity.KEY_THUMB_URL, result.thumb);
		            map.put(GossipVideoActivity.KEY_URL, result.url);
		            map.put(GossipVideoActivity.KEY_EXCERPT, myexcerpt);
		            map.put(GossipVideoActivity.KEY_TEXT, result.text);
		            map.put(GossipVideoActivity.KEY_DATA, result.data_pub);
		            map.put(GossipVideoActivity.KEY_VIDEO_URL, result.url_video);
		            
		            // adding HashList to ArrayList
		            videoList.add(map);
		        }
		        
		        // A fresh adapter over the new list replaces any earlier one.
		        adapter = new VideoListAdapter(getActivity(), videoList);
		        setListAdapter(adapter);
		    }
				 else if (dialog.isShowing()) {
					dialog.dismiss();
				 }
		 }
		 
	}
}
