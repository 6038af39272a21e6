/*
 * Builds the main screen as a tabbed ViewPager and keeps, for each tab, a stack of fragments that
 * drives the back key, the up arrow and the share item. onCreate picks one of two layouts: a lone
 * error tab when the network is down and a cache file is missing, or three content tabs with
 * stacks a and b seeded with one base entry. onAttachFragment pushes detail fragments by tag, and
 * onBackPressed pops them or finishes the activity at the base. onPrepareOptionsMenu hides share
 * while a tab sits at its base. The search listener adds or replaces a fourth results tab on page
 * 3 and seeds stack c, so the static mStacks must be built in onCreate before any of these run.
 */
package com.sytalia.gossiptv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.admarvel.android.ads.AdMarvelView;
import com.google.ads.AdView;

import helpers.AppRater;
import helpers.ConnectionDetector;
import helpers.TabsAdapter;
import helpers.shareHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

/**
 * Lint's new-API warning is suppressed; the calls that need newer platforms, StrictMode and
 * Display.getSize, sit behind SDK_INT checks in onCreate.
 */
@SuppressLint("NewApi")
public class mainActivity extends SherlockFragmentActivity { 
	

	
	private ViewPager			mViewPager	= null;
	private TabsAdapter			mTabsAdapter;
	private AdView				adView;
	/**
	 * Last submitted search text, set by textListener just before the results tab is added; being
	 * public and static, it is reachable without a reference to this activity.
	 */
	public static String		searchKey;
	private ProgressDialog		searchProgressDialog;
	/**
	 * Maps a tab key to its fragment history. Key a is page 1, key b is page 2 and key c is page
	 * 3, the search results. onCreate sets it to null when it builds the offline error tab, which
	 * has none of these pages, so a search there is answered as offline.
	 */
	public static HashMap<String, Stack<Fragment>> mStacks = null;
	/**
	 * Rebuilt on each share press from the title and URL read off the current page.
	 */
	shareHelper shareHelper;
	public EditText editsearch;
	public String share_title;
	public String share_url;
	
	
	

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        AppRater.app_launched(this);
        
        
		// StrictMode only exists above Froyo, hence the check; permitAll lifts every thread-policy
		// check, so disk or network work on the main thread is not reported.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy= new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
        
        SharedPreferences myprefs = getSharedPreferences("user", MODE_PRIVATE);
        
        //CALCOLO LA DEFINIZIONE DELLO SCHERMO, COSI DA POTER OTTIMIZZARE LA DIMENSIONE DI ALCUNE IMMAGINI
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		int displayWidth = 0;
		int width;
		// Display.getSize needs API 13; older platforms fall back to the older getWidth call.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			myprefs.edit().putInt("displayWidth", displayWidth).commit();
		}
		
		else {
			width = getWindowManager().getDefaultDisplay().getWidth();
		}
		
		// Converts the pixel width to a width against a 160 dpi baseline: 240 px at 120 dpi gives
		// 320, 480 px at 240 dpi gives 320 and 720 px at 320 dpi gives 360. Anything above 320 dpi
		// is divided by 3, so 1080 px gives 360.
		if (densityDpi <= 120){
			displayWidth = (int) (width / 0.75);
		}
		else if (densityDpi <= 160){
			displayWidth = width;
		}
		else if (densityDpi <= 240){
			displayWidth = (int) (width / 1.5);
		}
		else if (densityDpi <= 320){
			displayWidth = width / 2;
		}
		else{
			displayWidth = width / 3;
		}
		// commit writes synchronously, so displayWidth is stored in the user preferences before
		// any tab is created.
		myprefs.edit().putInt("displayWidth", displayWidth).commit();
		
		
		//verifico la presenza dei files in cache
		File cDir = getCacheDir();
        File cacheFile1 = new File(cDir.getPath() + "/gossiptv_pp_2013.txt");
        File cacheFile2 = new File(cDir.getPath() + "/gossiptv_video_2013.txt");
        File cacheFile3 = new File(cDir.getPath() + "/gossiptv_videopopular_2013.txt");
        
        
        ConnectionDetector cd = new ConnectionDetector(this);
		// The error tab is built only when there is no network and at least one of the three cache
		// files is missing; with a network, or with all three files cached, the full tabs are
		// built.
		if(!cd.isNetworkAvailable() && ( !cacheFile1.exists() || !cacheFile2.exists() || !cacheFile3.exists())){  
		    mViewPager = new ViewPager(getApplicationContext()); 
		    
			mViewPager.setId(R.id.pager);   
	        setContentView(mViewPager);
	        
	        final ActionBar bar = getSupportActionBar();
	        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        mTabsAdapter = new TabsAdapter(this, mViewPager);   
	        // Only one tab exists here, so the pager stays on page 0, and onBackPressed and
	        // onPrepareOptionsMenu take the branches that do not read mStacks.
	        mTabsAdapter.addTab(bar.newTab().setText("Errore"), NoConnection.class, null);
	        // The static map may still hold the stacks of an earlier launch
	        mStacks = null;
		}   
        else{
        	mViewPager = new ViewPager(getApplicationContext()); 
        	
        	mViewPager.setId(R.id.pager);
        	// A limit of 4 keeps every page alive while another is shown, including the later
        	// search tab at index 3, so the views of pages 1 to 3 stay in the hierarchy where the
        	// share handler looks them up.
        	mViewPager.setOffscreenPageLimit(4);
	        setContentView(mViewPager); 
	        
	        final ActionBar bar = getSupportActionBar();
	        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

	        // Built before any tab is added, so onAttachFragment finds the stacks as soon as
	        // fragments attach.
	        mStacks = new HashMap<String, Stack<Fragment>>();
	        mStacks.put("tab_a_identifier", new Stack<Fragment>());
	        mStacks.put("tab_b_identifier", new Stack<Fragment>());
	        mStacks.put("tab_c_identifier", new Stack<Fragment>());
	      
	        mTabsAdapter = new TabsAdapter(this, mViewPager); 
	        // Tab order fixes the page indices: 0 is Primo piano, 1 is GossipVideoActivity, 2 is
	        // GossipPopularActivity, and 3 is left for search results. The share, back and menu
	        // code all branch on these numbers.
	        mTabsAdapter.addTab(bar.newTab().setText("Primo piano"), PrimoPiano.class, null);
	        mTabsAdapter.addTab(bar.newTab().setText("Novità"), GossipVideoActivity.class, null);
	        mTabsAdapter.addTab(bar.newTab().setText("I più visti"), GossipPopularActivity.class, null);
	        
	        
	        
	    	// Stacks a and b get one base entry each, so a size of 1 later means the tab shows its
	    	// list; stack c stays empty until a search seeds it.
	    	mStacks.get("tab_a_identifier").push(new GossipVideoActivity());
	    	mStacks.get("tab_b_identifier").push(new GossipPopularActivity());
	        
        }
        
                
    }
 
    
    @Override
    public void onDestroy() {
    	if (adView != null) {
            adView.destroy();
    	}
    	// Looked up before super.onDestroy, which takes the pages' views down with their fragments
    	AdMarvelView amv = (AdMarvelView) findViewById(R.id.admarvel);
    	if (amv != null) {
    		amv.destroy();
    	}
    	super.onDestroy();
    }
    
   /**
    * Used to store Fragments in Stack
    */
	   @Override
       public void onAttachFragment(Fragment fragment) {
           if (fragment == null) {
               return;
           }
           super.onAttachFragment(fragment);
           
           if(fragment.getTag() == null){
           	return;
           }
           // Each attach of a tagged detail fragment pushes it, so attaching the same tag twice
           // adds two entries and onBackPressed pops one per press. The up arrow is shown even
           // when mStacks is null.
           if (fragment.getTag().equals("video_singolo")) {
        	   if (mStacks != null) {
        		   if (mStacks.get("tab_a_identifier") != null) {
        			   mStacks.get("tab_a_identifier").push(fragment);
        			   }
        		   }

        	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
		  }
           
           else if (fragment.getTag().equals("video_popular_singolo")) {
        	   if(mStacks != null && mStacks.get("tab_b_identifier") != null){
        		   mStacks.get("tab_b_identifier").push(fragment); 
        	   }
        	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
           }
		   
           else if (fragment.getTag().equals("video_search_singolo")) {
        	   if(mStacks != null && mStacks.get("tab_c_identifier") != null){
        		   mStacks.get("tab_c_identifier").push(fragment);
        	   }
        	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
           }
       }
	   
	   /**
	    * riscrivo cosa fare al click del tasto < della action bar
	    */
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
		   // Any item other than share, search and info, which includes the action bar's home/up
		   // arrow, is handled as a back press.
		   if ((item.getItemId() == R.id.action_customShare) || (item.getItemId() == R.id.menu_search) || (item.getItemId() == R.id.menu_info)){
			   
			   if (item.getItemId() == R.id.action_customShare) {
				   // Page 1 carries its title and URL in titolo_video01 and url_video01, and pages
				   // 2 and 3 use the 02 and 03 ids; when either view is not found, false is
				   // returned and nothing is shared.
				   if(mViewPager.getCurrentItem() == 1){
					   TextView titolo = (TextView) findViewById(R.id.titolo_video01);
					   TextView url = (TextView) findViewById(R.id.url_video01);
					   
					   if( titolo != null && url != null){
					   
						   share_title = titolo.getText().toString();
						   share_url = url.getText().toString();
						   
						   // A new helper is built for every press from the strings just read,
						   // with a fixed source label passed alongside the URL and title.
						   shareHelper = new shareHelper(mainActivity.this, mainActivity.this, "da Gossip.it", share_url, share_title);
						   shareHelper.share();
						   return true;
					   }
					   else{
						   return false;
					   }
					   
				   }
				   else if(mViewPager.getCurrentItem() == 2){
					   TextView titolo = (TextView) findViewById(R.id.titolo_video02);
					   TextView url = (TextView) findViewById(R.id.url_video02);
					   
					   if( titolo != null && url != null){
					   
						   share_title = titolo.getText().toString();
						   share_url = url.getText().toString();
						   
						   shareHelper = new shareHelper(mainActivity.this, mainActivity.this, "da Gossip.it", share_url, share_title);
						   shareHelper.share();
						   return true;
					   }
					   else{
						   return false;
					   }
					   
				   }
				   else if(mViewPager.getCurrentItem() == 3){
					   TextView titolo = (TextView) findViewById(R.id.titolo_video03);
					   TextView url = (TextView) findViewById(R.id.url_video03);
					   
					   if( titolo != null && url != null){
					   
						   share_title = titolo.getText().toString();
						   share_url = url.getText().toString();
						   
						   shareHelper = new shareHelper(mainActivity.this, mainActivity.this, "da Gossip.it", share_url, share_title);
						   shareHelper.share();
						   return true;
					   }
					   else{
						   return false;
					   }
					   
				   }
				   else{
					   // Page 0 has no share source, so the press is left unhandled.
					   return false;
				   }
			   }
			   else if (item.getItemId() == R.id.menu_info) {
					Intent in = new Intent(mainActivity.this, Credits.class);
					startActivity(in);
					return true;
				}
			   else{
				   // The search item ends here and returns false, leaving it to the default
				   // handling.
				   return false;
			   }
			   
		   }
		   else{
			   onBackPressed();
			   return true;
		   }
	   } 
   
	   
	  /**
	   * override del back per eliminare l'aggiunta di fragments alla pila history
	   */
	  @Override
	   public void onBackPressed() {
		   //gossip video
		  if(mViewPager.getCurrentItem() == 1){
			   // Size 1 means only the base entry remains, so back leaves the activity. Otherwise
			   // the top entry is dropped, remove(size-1) taking the same element pop would, and
			   // the fragment tagged video_singolo is removed in one transaction.
			   if(mStacks.get("tab_a_identifier").size() == 1) {  //primo elemento
		        	finish(); 
		   
		        } else {
		        	FragmentManager fm = getSupportFragmentManager(); 
					mStacks.get("tab_a_identifier").remove(mStacks.get("tab_a_identifier").size()-1);
					FragmentTransaction trans = fm.beginTransaction(); 
					trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		            Fragment myFragment = getSupportFragmentManager().findFragmentByTag("video_singolo");
				    trans.remove(myFragment);		
					trans.commit();
					// The up arrow is hidden after any pop, even when more entries remain above
					// the base.
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		        }
		   }
		   
		   //gossip popular
		   else if(mViewPager.getCurrentItem() == 2){
			   // Same steps as page 1, with stack b and the tag video_popular_singolo.
			   if(mStacks.get("tab_b_identifier").size() == 1) {  //primo elemento
		        	finish(); 
		   
		        } else {
		        	FragmentManager fm = getSupportFragmentManager(); 
					mStacks.get("tab_b_identifier").remove(mStacks.get("tab_b_identifier").size()-1);
					FragmentTransaction trans = fm.beginTransaction(); 
					trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		            Fragment myFragment = getSupportFragmentManager().findFragmentByTag("video_popular_singolo");
				    trans.remove(myFragment);		
					trans.commit();
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		        }
		   }
		   
		   //ricerca video
		   else if(mViewPager.getCurrentItem() == 3){
			   // Same steps with stack c and the tag video_search_singolo; stack c is not empty
			   // here because a search seeds it before switching to page 3.
			   if(mStacks.get("tab_c_identifier").size() == 1) {  //primo elemento
		        	finish(); 
		   
		        } else {
		        	FragmentManager fm = getSupportFragmentManager(); 
					mStacks.get("tab_c_identifier").remove(mStacks.get("tab_c_identifier").size()-1);
					FragmentTransaction trans = fm.beginTransaction(); 
					trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		            Fragment myFragment = getSupportFragmentManager().findFragmentByTag("video_search_singolo");
				    trans.remove(myFragment);		
					trans.commit();
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		        }
		   }
		   
		   //primo piano
		   else{
			   // Page 0, which is also the only page of the offline error layout, always closes
			   // the activity, so that layout never reads the null mStacks.
			   finish();
		   }
	   
	   }	   
	   
	   
	   
	   /**
	    * Aggiungo la action bar in alto
	    */
	   @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		
		 MenuInflater inflater = getSupportMenuInflater();
		 inflater.inflate(R.menu.share_action_provider, menu);
		 
		 MenuItem actionItem = menu.findItem(R.id.action_customShare);
		 // Share starts visible each time the menu is built; onPrepareOptionsMenu then hides it
		 // per page before display.
		 actionItem.setVisible(true);
		 
		 return true;
	  }
	   
	
	   /**
	    * Collega la ricerca e nasconde lo share nella lista iniziale di ogni tab
	    */
	   @Override
	   public boolean onPrepareOptionsMenu(Menu menu) {
		   
		    // The search action view is an EditText; its editor listener and the expand handlers
		    // are set again on every prepare, each setter replacing the previous one.
		    editsearch = (EditText) menu.findItem(R.id.menu_search).getActionView();
	        editsearch.setOnEditorActionListener(textListener);
	        
	        MenuItem menuSearch = menu.findItem(R.id.menu_search);
	        
	        menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
	        	
	            @Override
	            public boolean onMenuItemActionExpand(MenuItem item) {
	            	
	            	// Expanding focuses the field and forces the keyboard open; textListener
	            	// toggles it again after a search.
	            	editsearch.requestFocus();
	            	((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	   
	                return true;
	               
	            }
	            
	            @Override
	            public boolean onMenuItemActionCollapse(MenuItem item) {
	            	
	            	// Collapsing clears the typed text, so the next expansion starts empty.
	            	editsearch.setText("");
	            	editsearch.clearFocus();

	                return true;  // Return true to collapse action view
	            }
	            
			});
	        
	   	   
		    // The share item is hidden only when a tab from 1 to 3 is showing its base list. The
		    // menu itself is shown on every page.
		   
		   	//necessario per fare comparire o meno l'icona di share
	    	MenuItem actionItem = menu.findItem(R.id.action_customShare);
	    	
			   if(mViewPager.getCurrentItem() == 1){
				   if(mStacks.get("tab_a_identifier").size() == 1) {  //primo elemento
					    actionItem.setVisible(false);
			        } 
			    }
				   
			   else if(mViewPager.getCurrentItem() == 2){
				   if(mStacks.get("tab_b_identifier").size() == 1) {  //primo elemento
					    actionItem.setVisible(false);
				    } 
				}
				   
			   else if(mViewPager.getCurrentItem() == 3){
				   // On the results page the search view is collapsed, which also clears its text
				   // through the collapse handler.
				   menuSearch.collapseActionView();
				   
				   if(mStacks.get("tab_c_identifier").size() == 1) {  //primo elemento
				    	
					    actionItem.setVisible(false);
				    } 
				}
					   
			   

	    
		    return true;
		}
	    
	   
	   
	   
	   
	   
	   /**
	    * widget della ricerca
	    */
	 private TextView.OnEditorActionListener textListener=new TextView.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				  // A null event comes from an IME action and is accepted. Otherwise only the
				  // key-down event is accepted when the action is IME_ACTION_SEARCH or the key is
				  // KEYCODE_ENTER.
				  if ( (event == null || event.getAction() == KeyEvent.ACTION_DOWN) 
					&& 
					(actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					  
				  CharSequence c = v.getText();
			        ConnectionDetector cd = new ConnectionDetector(mainActivity.this);
			        // A non-null mStacks means the full tabs were built; with the error layout it
			        // stays null, so searching is refused even once the network is back.
			        if (cd.isNetworkAvailable() && mStacks != null){
						// Empty input is consumed with no search and no tab change.
						if (c == null || c.length() == 0 ){
							return true;
						}
						
						else{
						    searchKey = c.toString();
						    
						    final ActionBar bar = getSupportActionBar();
						    
						    //azzero il tap della ricerca
						   	if (mTabsAdapter.getCount() == 4) {
						    	mTabsAdapter.removeTab(3);
					        	mStacks.get("tab_c_identifier").removeAllElements();
					    	}
						   	
						   	mStacks.get("tab_c_identifier").push(new SearchActivity());

						   	mTabsAdapter.addTab(bar.newTab().setText("Risultati"), SearchActivity.class, null);

							InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
						    // toggleSoftInput flips the keyboard state, closing the keyboard the
						    // expand handler forced open.
						    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

						    // Index 3 is the results tab just appended as the fourth tab.
						    mViewPager.setCurrentItem(3);
						    
						    return true;
						    
						}
					}
					else{
						// When the device is offline, or was when the error tab was built, the query
						// is kept and the dialog is shown, and the event still counts as handled.
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity.this);
						 
				        // Setting Dialog Title
				        alertDialog.setTitle("Nessuna connessione");
				 
				        // Setting Dialog Message
				        alertDialog.setMessage("E' necessaria una connessione a internet per procedere.");
				 
				        // Setting Positive "OK" Button
				        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            }
				        });
				 
				        // Showing Alert Message
				        alertDialog.show();	
				        return true;
					}
					
					
				}
				else{
					// Key-up events and other keys return false, so the widget's default handling
					// runs.
					return false;
				}
				
			}
			
			
		};
	

}
