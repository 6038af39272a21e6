package com.tordara.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class is used to deal with Ad Request, Impression and Click Data stored on disk.
 */
class AdEvents {

	enum EventType {
		R, I, C
	} // R - Request, I - Impression, C - Click

	/**
	 * The three markers are plain substrings, so a key or value containing any of them cannot be
	 * told apart from a separator when the data is split again.
	 */
	private static final String TORDARA_EVENT_DELIMITER = "~A`";
	private static final String TORDARA_EVENTS_DELIMITER = "~A%";
	private static final String TORDARA_EVENT_EQUALS = "~A#";

	/**
	 * Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000. The L suffix makes the
	 * product a long.
	 */
	private static final long FILE_AGE_TIMEOUT = 3 * 24 * 60 * 60 * 1000L;

	/**
	 * Saves Ad Event Data (Request, Impression, Click) to disk.
	 *
	 * @param context Android Activity Context.
	 * @param eventType R - Request, I - Impression, C - Click
	 * @param data Name, Value Pairs to be serialized and saved to file.
	 * @throws IOException
	 */
	static void writeEventToDisk(Context context, EventType eventType, Map<String, String> data) throws IOException {

		if (data != null) {

			//serialize data, name value pairs, to a string
			StringBuilder dataSB = new StringBuilder();

			for (Map.Entry<String, String> entry : data.entrySet()) {

				if (dataSB.length() > 0)
					dataSB.append(TORDARA_EVENT_DELIMITER);

				dataSB.append(entry.getKey());
				dataSB.append(TORDARA_EVENT_EQUALS);
				dataSB.append(entry.getValue());
			}

			String dataStr = dataSB.toString();

			//create a unique file to save data
			String GUID = UUID.randomUUID().toString();

			// The data is written under a .PROCESSING name and renamed to .data only once it is
			// closed, so a reader that lists only .data files never picks up a half-written event.
			String fileName = eventType.name() + "/" + GUID + ".PROCESSING";
			String doneFileName = eventType.name() + "/" + GUID + ".data";

			//create the directory if not created
			File cacheDir = new File(context.getCacheDir(), eventType.name());
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			//create a new file
			File file = new File(context.getCacheDir(), fileName);

			if (!file.exists())
				file.createNewFile();

			//write the data to the file
			FileOutputStream fOut = new FileOutputStream(file);
			// This uses the platform default charset, and getPendingEvents decodes with the
			// default charset too, so both sides stay in step.
			try {
				fOut.write(dataStr.getBytes());
				fOut.flush();
			}
			finally {
				fOut.close();
			}

			//rename the file
			File doneFile = new File(context.getCacheDir(), doneFileName);
			// The return value is ignored. If the rename fails, the .PROCESSING file stays on disk
			// and is never read or removed by this class.
			file.renameTo(doneFile);
		}
	}

	/**
	 * Returns pending Ad Event Data (Request, Impression, Click) to be sent to Server.
	 *
	 * @param context Android Activity Context.
	 * @param type R - Request, I - Impression, C - Click
	 * @throws Exception
	 */
	static synchronized AdEventData getPendingEvents(Context context, final EventType type) throws Exception {
		// This counts files taken into the batch, not events. Files deleted for age do not count
		// toward the per-flush limit.
		int count = 0;
		String dataStr = "";

		File adEventsDir = new File(context.getCacheDir(), type.name());

		AdEventData adEventData = new AdEventData();

		UserSettings settings = UserSettings.getInstance(context);

		//read the files
		if (adEventsDir.exists()) {

			// listFiles returns null if the directory cannot be read, and the loop below would
			// then throw.
			File[] files = adEventsDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".data");
				}
			});

			//read max number of files
			for (File file : files) {

				// This caps one flush at getMaxAdEventsPerFlush files. Files beyond the cap stay
				// on disk for a later call.
				if (count >= settings.getMaxAdEventsPerFlush())
					break;

				File dataFile = new File(context.getCacheDir(), type.name() + "/" + file.getName());

				//only consider files newer than 3 days
				if (System.currentTimeMillis() - dataFile.lastModified() < FILE_AGE_TIMEOUT) {

					FileInputStream fin = new FileInputStream(dataFile);

					// Files are joined with TORDARA_EVENTS_DELIMITER, while pairs inside one file
					// use TORDARA_EVENT_DELIMITER.
					if (dataStr != null && dataStr.length() > 0)
						dataStr = dataStr + TORDARA_EVENTS_DELIMITER;

					//append the file content

					byte[] buffer;
					int read = 8192;

					int totalSize = 0;
					List<Buffer> buffers = new ArrayList<Buffer>();

					while (read != -1) {
						buffer = new byte[8192];
						read = fin.read(buffer, 0, 8192);

						if (read > 0) {
							Buffer buff = new Buffer();
							buff.buffer = buffer;
							buff.bytes = read;

							totalSize += read;

							buffers.add(buff);
						}
					}

					fin.close();

					// An empty file adds nothing to dataStr but is still recorded through addFile
					// below, so it is deleted along with the batch.
					if (totalSize > 0) {
						byte[] bytes = new byte[totalSize];

						int i = 0;
						for (int j = 0; j < buffers.size(); j++) {
							Buffer buff = buffers.get(j);

							// This copies only the bytes actually read from each chunk. A short
							// read leaves unused space in its 8192-byte buffer.
							for (int k = 0; k < buff.bytes && i < totalSize; k++) {
								bytes[i++] = buff.buffer[k];
							}
						}

						String data = new String(bytes);
						dataStr += data;
					}

					// The file is not deleted here. The caller removes it through AdEventData only
					// after the server accepts the batch.
					adEventData.addFile(dataFile);
					count++;
				}
				else {
					//delete files older than 3 days
					dataFile.delete();
				}
			}
		}

		Utils.log("AD EVENT: " + type + ", " + count + " flushed");

		// If the files were all empty or all too old, the result is null rather than an empty
		// object, even if addFile was called.
		if (dataStr.length() == 0)
			adEventData = null;
		else
			adEventData.setData(dataStr);

		return adEventData;
	}

	private static class Buffer {
		public byte[] buffer = null;
		public int bytes = 0;
	}
}
