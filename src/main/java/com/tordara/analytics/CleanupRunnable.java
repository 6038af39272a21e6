package com.tordara.analytics;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is used to cleanup old files which are not currently used.
 */
public class CleanupRunnable implements Runnable {
	/**
	 * These are directory names from an earlier layout. They are only ever deleted, never written.
	 */
	private static final String OLD_DEVICE_EVENTS_DIR = "DEVICEEVENTS"; 
	private final WeakReference<Context> contextReference;
	/**
	 * This flag is shared by both cleanup methods and every instance. It lets only one cleanup run
	 * at a time, and a caller that loses the race skips the work instead of waiting. The finally
	 * block sets it back to true, so a later run can clean again.
	 */
	private static final AtomicBoolean dirty = new AtomicBoolean(true);

	enum	OLDEventType {
		REQUEST, IMPRESSION, CLICK, REQUESTS, IMPRESSIONS, CLICKS
	}

	/**
	 * @param context Android Activity Context.
	 */
	public CleanupRunnable(Context context) {
		contextReference = new WeakReference<Context>(context);
	}

	/**
	 * Implementation of Runnable used to call methods to cleanup old events files.
	 */
	@Override
	public void run() {
		// The context may already have been collected, and a null context makes getCacheDir throw.
		// The try blocks below catch that and log it.
		Context context = contextReference.get();

		cleanupOldDeviceEvents(context);
		cleanupOldAdEvents(context);
	}

	/**
	 * Deletes the old device events directory and its files.
	 */	
	static void cleanupOldDeviceEvents(Context context) {
		if (dirty.compareAndSet(true, false)) {
			try {
				File deviceEventsDir = new File(context.getCacheDir(), OLD_DEVICE_EVENTS_DIR);

				if (deviceEventsDir.exists()){			
					// A directory can only be removed once it is empty, so its files are deleted
					// first.
					File[] files = deviceEventsDir.listFiles();
					for (File f : files) {
						try {
							if (f.exists())
								f.delete();
						}
						catch(Exception ex) {
							Utils.log(ex.getStackTrace().toString());
						}
					}
					if (deviceEventsDir.exists())
						deviceEventsDir.delete();
				}
			}catch (Exception e) {
				Utils.log(e.getStackTrace().toString());
			}
			finally {
				dirty.set(true);
			}
		}
	}

	/**
	 * Deletes the old ad events directories and their files.
	 */	
	void cleanupOldAdEvents(Context context) {
		if (dirty.compareAndSet(true, false)) {
			try {
				// REQUEST and REQUESTS are both listed because both directory names are removed.
				for (OLDEventType eventType : OLDEventType.values()) {
					File adEventsDir = new File(context.getCacheDir(), eventType.name());

					if (adEventsDir.exists()){			
						File[] files = adEventsDir.listFiles();
						for (File f : files) {
							try {
								if (f.exists())
									f.delete();
							}
							catch(Exception ex) {
								Utils.log(ex.getStackTrace().toString());
							}
						}
						if (adEventsDir.exists())
							adEventsDir.delete();
					}
				}
			}catch (Exception e) {
				Utils.log(e.getStackTrace().toString());
			}
			finally {
				dirty.set(true);
			}
		}
	}
}
