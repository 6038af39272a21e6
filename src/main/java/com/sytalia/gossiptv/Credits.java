/*
 * Shows the credits string as the whole screen: one TextView padded 20 pixels on each side and
 * built in code, with no layout file.
 */
package com.sytalia.gossiptv;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class Credits extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText(R.string.credits_text);
		setContentView(text);
	}
}
