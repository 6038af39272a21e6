package com.sytalia.gossiptv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;

import helpers.Adv;
import helpers.ConnectionDetector;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Search results fragment. It queries the portal for mainActivity.searchKey in the background and
 * lists the hits. It also keeps the last raw response of each query in the cache directory, so the
 * same query can still be shown offline.
 */
public class SearchActivity extends SherlockListFragment {
	// The list of videos
	ListView list;
	// The adapter object for the list
	VideoListAdapter adapter;
	// The search response
	private SearchResponse response;
	/**
	 * URL-encoded once and used both in the query string and in the cache file name. Encoded text
	 * never contains a slash, so the name stays a single file inside the cache directory.
	 */
	String encodedSearchKey;
	/**
	 * Goes after the key and an underscore. For example, the key "red carpet" gives the file
	 * "red+carpet_gossiptv_videosearch_2013.txt".
	 */
	private final String TEMP_FILE_NAME = "gossiptv_videosearch_2013.txt";
	private File tempFile;

	// Analytics
	private boolean wasLoaded;
	private   Tracker 	tracker;
	private   boolean   wasPaused;
	private   String    fragmentId;
	private   String    activityId;

	
	// Main url for the search of videos
	final String url = "http://mobile.videoportal.example/android/getSearch.php?app=gossiptv";

	// Keys of the item maps
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_EXCERPT = "excerpt";
	static final String KEY_THUMB_URL = "thumb_url";
	static final String KEY_VIDEO_URL = "video_url";
	static final String KEY_URL = "url";
	static final String KEY_TEXT = "text";
	static final String	KEY_DATA = "data_pub";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		setHasOptionsMenu(false);

		View view = inflater.inflate(R.layout.lista_search, container, false);       
		// We start the background task
		new getSearch().execute();   

		return view; 
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Adv adv = new Adv(this.getActivity(), this.getActivity());
		// Banner bottom
		adv.getBanner2(this.getActivity(), view);

	}
	
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
   
    
    /**
     * CLEAR_TOP brings an existing GossipVideoActivity forward and finishes any activities above
     * it in the task.
     */
    public static Intent createIntent(Context ctx) {
        final Intent i = new Intent(ctx, GossipVideoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
	
	/**
	 * Returns null for any status other than 200 and on an IOException, so callers must expect
	 * null.
	 */
	private InputStream retrieveStream(String url) {
	    DefaultHttpClient client = new DefaultHttpClient(); 
	    HttpGet getRequest = new HttpGet(url);
	    InputStream content  = null;
	    try {
	        HttpResponse getResponse = client.execute(getRequest);
	        final int statusCode = getResponse.getStatusLine().getStatusCode();
	        if (statusCode != HttpStatus.SC_OK) { 
	            Log.w(getClass().getSimpleName(), "Error " + statusCode + " for URL " + url); 
	            return null;
	        }
	        HttpEntity getResponseEntity = getResponse.getEntity();
	        content = getResponseEntity.getContent();            

	    } catch (IOException e) {
	        // Aborting releases the connection held by the failed request.
	        getRequest.abort();
	        Log.w(getClass().getSimpleName(), "Error for URL " + url, e);
	    }
	    return content;
	}

	private class getSearch extends AsyncTask<Void, Void, SearchResponse> {

		private ProgressDialog dialog;
		private String loading;

		//Runs on the UI thread before doInBackground
		@Override
		protected void onPreExecute() {
			// Get the loading message from the resources
			loading = getResources().getString(R.string.loading);
			// Create the indeterminate dialog
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(loading);
			dialog.show();

		}

		//This method contains the code for the query and runs on the background thread
		@Override
		protected SearchResponse doInBackground(Void... params) {
			// The user may have left the app while the task waited for its turn
			if (getActivity() == null)
				return null;
			// A new query starts with no results, not those of the last one
			response = null;
			try {
				// Every Java platform must support UTF-8, so the catch below is not reached in
				// practice.
				encodedSearchKey = URLEncoder.encode(mainActivity.searchKey, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}


			File cDir = getActivity().getCacheDir();
			// One cache file a query, so that offline a query gets only its own results
			tempFile = new File(cDir.getPath() + "/" + encodedSearchKey + "_" + TEMP_FILE_NAME);

			ConnectionDetector cd = new ConnectionDetector(getActivity());
			// Check if internet connection is active
			if (cd.isNetworkAvailable()) {
				try { 

					// Joined with "&" because url already carries a query string. If the stream is
					// null, the reader below throws, the outer catch takes it, and response stays
					// null.
					InputStream source = retrieveStream(url + "&s=" + encodedSearchKey);

					Gson gson = new Gson();
					Reader reader = new InputStreamReader(source);

					//Read in the stream
					String strLine;
					
					try {
						//Convert our input stream to a BufferedReader
						BufferedReader bReader = new BufferedReader(reader);


						// Continue to read lines while there are still some left to read
						while ((strLine = bReader.readLine()) != null) {
							// Parse the file using GSON
							response = gson.fromJson(strLine, SearchResponse.class);
							
							// Cache the line for offline use
							try {
							      // FileWriter without append truncates the file. After the loop
							      // the file holds only the last line, the same one whose parse is
							      // left in response.
							      FileWriter fw = new FileWriter(tempFile);
							      fw.write(strLine);
							      fw.close();
							    } catch (IOException ioe) {
							      ioe.printStackTrace();
							    }
						}
						
						//Close the buffered reader
						bReader.close();
						}


					catch(Exception e){
						e.printStackTrace();
					}
					finally {
						reader.close();
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					
					// Read the cached response
					try
					{ 	
						// A missing file means this query was never fetched online. It is ignored
						// and leaves response null.
						FileReader freader = new FileReader(tempFile);
						
						Gson gson = new Gson();
						BufferedReader bReader = new BufferedReader(freader);
						String strLine;
						String toRead = "";
						
						try {
						// Continue to read lines while there are still some left to read
						while ((strLine = bReader.readLine()) != null) {
							// Lines are joined with no separator, which matches the single line
							// the online branch writes.
							toRead += strLine;
						}
						
							response = gson.fromJson(toRead, SearchResponse.class);

						} finally {
							//Close the buffered reader
							bReader.close();
						}

					}
					catch (FileNotFoundException exception) { }


				} catch (IOException e1) {
					e1.printStackTrace();
				} 
			}

			// Null means no result from either the network or the cache, and onPostExecute then
			// shows the empty label.
			return response;
		}


		@Override
		protected void onPostExecute(SearchResponse searchResponse) {
			// The user left the app while the search ran
			if (getActivity() == null)
				return;

			//Get an arraylist ready to receive data
			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
			if(searchResponse != null) {

				// Only a real response marks the load done. Otherwise onResume retries after a
				// pause.
				wasLoaded = true;

				//Dismiss loading
				if(dialog.isShowing())
				{	
					dialog.dismiss(); 
				}  


				List<helpers.Result> children = searchResponse.children;
				for (helpers.Result p : children) {

					// Creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					map.put(KEY_EXCERPT, p.excerpt);
					map.put(KEY_ID, p.id);
					map.put(KEY_TITLE, p.title);
					map.put(KEY_THUMB_URL, p.thumb);
					map.put(KEY_URL, p.url);
					map.put(KEY_TEXT, p.text);
					map.put(KEY_DATA, p.data_pub);
					map.put(KEY_VIDEO_URL, p.url_video);

					// Adding HashList to ArrayList
					menuItems.add(map);

				}

			}
			else if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			// List empty?
			if(menuItems.isEmpty()) {

				TextView emptyList = (TextView) getActivity().findViewById(R.id.emptyList);
				emptyList.setVisibility(View.VISIBLE);
			}
			else {
			
				ListView myList=(ListView)getActivity().findViewById(R.id.myList);

				//Now update the adapter with the new list of items
				adapter = new VideoListAdapter(getActivity(), menuItems);
				
				myList.setAdapter(adapter); 
				myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Each item is one of the maps built above. The literal keys below equal
						// the values of the KEY_ constants, so changing a constant's value breaks
						// these lookups.
						HashMap<String, String> video = (HashMap<String, String>) parent.getAdapter().getItem(position);

						String Image = video.get("thumb_url");
						String url = video.get("url");
						String video_url = video.get("video_url");
						// The title comes from the row's view, not from the map.
						String Title = ((TextView) view.findViewById(R.id.title)).getText().toString();
						String Text = video.get("text");
						String videoid = video.get("id");

						
						// Single Menu Item Activity (Fragment)
						SingleMenuItemActivity3 singleitem = new SingleMenuItemActivity3();

						Bundle bundle = new Bundle();
						// now store the info from the list into the bundle so it can be passed to the details tab
						bundle.putString("KEY_ID", videoid);
						// Bundle keys are the literal names, not the values of the KEY_ constants.
						bundle.putString("KEY_TITLE", Title);
						bundle.putString("KEY_THUMB_URL", Image);
						bundle.putString("KEY_TEXT", Text);
						bundle.putString("KEY_URL", url);
						bundle.putString("KEY_VIDEO_URL", video_url);
						bundle.putString("VIDEO", "yes"); // Single video or video gallery

						singleitem.setArguments(bundle);

						FragmentTransaction trans = getFragmentManager().beginTransaction();
						trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

						// Added rather than replacing, so the list fragment stays in the container
						// under the detail.
						trans.add(R.id.main_layout_search, singleitem, "video_search_singolo");
						trans.commit();
					}

				});
			}
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        // Start Google Tracker on this activity
        EasyTracker.getInstance().activityStart(this.getActivity()); 

        // tracker is set here because onStart always runs before onResume, where it is used.
        EasyTracker.getInstance().setContext(this.getActivity().getApplicationContext());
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
        super.onResume();
        // Retry the search if it was not loaded before the pause
        if (wasPaused && !wasLoaded) {
            new getSearch().execute();
        }
	    // Send to Google Analytics
    	tracker.sendView("Ricerca video");
    }
    
    @Override
    public void onPause() {
      super.onPause();
      // Marks that the next resume is a return, which the retry in onResume requires.
      wasPaused = true;
    }

}
