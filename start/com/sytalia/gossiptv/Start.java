// The app's start, as its host runs it: brings the stand-in server up, launches mainActivity
// under Robolectric, lets the main looper run until the feeds have loaded, then prints what each
// tab shows and saves a PNG of the screen of each tab to target/gossiptv-tabN.png.
// Run it by name (see README.md); it is not part of the test run.
package com.sytalia.gossiptv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import feedserver.FeedServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics make view.draw render real pixels, so the saved PNGs show the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		FeedServer.start();
		mainActivity activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		WebView testo = (WebView) activity.findViewById(R.id.testopp);
		ListView novita = (ListView) activity.findViewById(R.id.main_layout).findViewById(android.R.id.list);
		ListView popolari = (ListView) activity.findViewById(R.id.main_layout_popular).findViewById(android.R.id.list);
		// Up to 100 polls of 100 ms, about 10 s. The loop goes on even if the loads have not
		// finished.
		for (int i = 0; i < 100 && (shadowOf(testo).getLastLoadDataWithBaseURL() == null
				|| novita.getAdapter() == null || popolari.getAdapter() == null); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(500); // the thumbnails
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar bar = activity.getSupportActionBar();
		for (int tab = 0; tab < bar.getTabCount(); tab++) {
			bar.setSelectedNavigationItem(tab);
			// Advances the looper clock 2 s, so delayed work posted by the tab switch runs before
			// printing and drawing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("== Tab " + tab + ": " + bar.getTabAt(tab).getText());
			if (tab == 0) {
				System.out.println(Html.fromHtml(shadowOf(testo).getLastLoadDataWithBaseURL().data).toString().trim());
				System.out.println("Commenti: " + shadowOf((WebView) activity.findViewById(R.id.commentipp)).getLastLoadedUrl());
			} else {
				ListView list = tab == 1 ? novita : popolari;
				// Only rows laid out as children are printed, not every item of the adapter.
				for (int row = 0; row < list.getChildCount(); row++) {
					View v = list.getChildAt(row);
					System.out.println("- " + text(v, R.id.title) + " | " + text(v, R.id.excerpt) + " | " + text(v, R.id.data));
				}
			}
			save(activity.getWindow().getDecorView(), "target/gossiptv-tab" + tab + ".png");
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void save(View view, String file) throws Exception {
		// The decor view must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// FileOutputStream creates no folders, so target must already exist.
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + file);
	}
}
