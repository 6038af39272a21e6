/*
 * Each loader keeps its own map of bitmaps by url, which nothing here trims, and three worker
 * threads. A miss is downloaded on a worker, stored, then posted to the main thread, where it is
 * shown only if the view still waits for that url.
 */
package helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from their url, fetched off the UI thread and kept in memory.
 */
public class ImageLoader {

	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag tells a recycled row's view which image it waits for
		imageView.setTag(url);
		// Shows a cached bitmap at once, or clears a recycled view so it does not keep the
		// previous row's image while the download runs.
		imageView.setImageBitmap(url == null ? null : cache.get(url));
		if (url == null || cache.containsKey(url)) {
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed or undecodable download is not cached, so a later call for the same url
				// tries again.
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: if a row is reused for url B before url A arrives, the tag
						// reads B, so A is cached but not drawn.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("ImageLoader", "Error for URL " + url, e);
			return null;
		}
	}
}
