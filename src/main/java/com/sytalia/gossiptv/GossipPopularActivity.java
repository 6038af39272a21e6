package com.sytalia.gossiptv;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The "I più visti" tab: the list of GossipVideoActivity on the popular feed, with its own cache
 * file, container and detail page.
 */
public class GossipPopularActivity extends GossipVideoActivity {

	/**
	 * These fields replace the parent's values when the object is built.
	 */
	public GossipPopularActivity() {
		url = "http://mobile.celebfeed.example/android/cache/videopopular_2013.txt";
		// HomeTest checks that this file holds the served feed; offline without it, only the error
		// tab shows.
		TEMP_FILE_NAME = "gossiptv_videopopular_2013.txt";
		layout = R.layout.lista_popular;
		mainLayout = R.id.main_layout_popular;
		singleTag = "video_popular_singolo";
		viewName = "Elenco video più visti";
	}

	@Override
	SherlockFragment newSingleItem() {
		return new SingleMenuItemActivity2();
	}
}
