/*
 * Opens the system chooser for a plain-text share. The subject is the title, and the body joins
 * title, url and via with single spaces. The chooser's heading is the share string, read through
 * the stored context.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class shareHelper {

	private final Context context;
	private final Activity activity;
	private final String via;
	private final String url;
	private final String title;

	public shareHelper(Context context, Activity activity, String via, String url, String title) {
		this.context = context;
		this.activity = activity;
		this.via = via;
		this.url = url;
		this.title = title;
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url + " " + via);
		activity.startActivity(Intent.createChooser(intent, context.getString(com.sytalia.gossiptv.R.string.share)));
	}
}
