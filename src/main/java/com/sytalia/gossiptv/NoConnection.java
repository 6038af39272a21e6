/*
 * Supplies a tab page whose whole view is one TextView, padded 20 pixels on each side and holding
 * the no_connection string; the view is built in code, not inflated.
 */
package com.sytalia.gossiptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The "Errore" tab shown offline when the cache is not complete.
 */
public class NoConnection extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView message = new TextView(getActivity());
		message.setPadding(20, 20, 20, 20);
		message.setText(R.string.no_connection);
		return message;
	}
}
