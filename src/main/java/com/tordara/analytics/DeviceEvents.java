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
 * This class is used to deal with Device Event Data stored on disk.
 */
class DeviceEvents {

	/**
	 * The D markers differ from the A markers in AdEvents, so device and ad payloads use separate
	 * delimiters.
	 */
	private static final String TORDARA_DE_DELIMITER = "~D`";
	private static final String TORDARA_DES_DELIMITER = "~D%";
	private static final String TORDARA_DE_EQUALS = "~D#";

	private static final String DEVICE_EVENTS_DIR = "DEVICE_EVENTS";

	private static final long FILE_AGE_TIMEOUT = 3 * 24 * 60 * 60 * 1000L;

	/**
	 * Serialize Device Event Data (timestamp, latitude, longitude) which is to be written to disk or send to server.
	 *
	 * @param data Name, Value Pairs to be serialized and saved to file.
	 */
	static String serialize(Map<String, String> data) {
		// A null map returns null, while an empty map still gives a one-pair string because the
		// timestamp is always added.
		String dataStr = null;

		if (data != null) {
			// This changes the caller's map: a "timestamp" entry is added, or replaced if one is
			// already there.
			data.put("timestamp", String.valueOf(System.currentTimeMillis()));

			//serialize data, name value pairs, to a string
			StringBuilder dataSB = new StringBuilder();

			for (Map.Entry<String, String> entry : data.entrySet()) {

				if (dataSB.length() > 0)
					dataSB.append(TORDARA_DE_DELIMITER);

				dataSB.append(entry.getKey());
				dataSB.append(TORDARA_DE_EQUALS);
				dataSB.append(entry.getValue());
			}

			dataStr = dataSB.toString();
		}

		return dataStr;
	}

	/**
	 * Saves Device Event Data (timestamp, latitude, longitude) to disk.
	 *
	 * @param context Android Activity Context.
	 * @param data Name, Value Pairs to be serialized and saved to file.
	 * @throws IOException
	 */
	static void writeEventToDisk(Context context, Map<String, String> data) throws IOException {

		if (data != null) {

			// As in serialize, this adds a timestamp to the caller's map. The map must be mutable,
			// or put throws.
			data.put("timestamp", String.valueOf(System.currentTimeMillis()));

			//serialize data, name value pairs, to a string
			StringBuilder dataSB = new StringBuilder();

			for (Map.Entry<String, String> entry : data.entrySet()) {

				if (dataSB.length() > 0)
					dataSB.append(TORDARA_DE_DELIMITER);

				dataSB.append(entry.getKey());
				dataSB.append(TORDARA_DE_EQUALS);
				dataSB.append(entry.getValue());
			}

			String dataStr = dataSB.toString();

			//create a unique file to save data
			String GUID = UUID.randomUUID().toString();

			// The write-then-rename scheme matches AdEvents: readers pick up only .data files.
			String fileName = DEVICE_EVENTS_DIR + "/" + GUID + ".PROCESSING";
			String doneFileName = DEVICE_EVENTS_DIR + "/" + GUID + ".data";

			//create the directory if not created
			File cacheDir = new File(context.getCacheDir(), DEVICE_EVENTS_DIR);
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			//create a new file
			File file = new File(context.getCacheDir(), fileName);

			if (!file.exists())
				file.createNewFile();

			//write the data to the file
			FileOutputStream fOut = new FileOutputStream(file);
			try {
				fOut.write(dataStr.getBytes());
				fOut.flush();
			}
			finally {
				fOut.close();
			}

			//rename the file
			File doneFile = new File(context.getCacheDir(), doneFileName);
			// The return value is ignored. If the rename fails, the .PROCESSING file is left
			// behind and never read.
			file.renameTo(doneFile);
		}
	}

	/**
	 * Returns pending Device Event Data (timestamp, latitude, longitude) to be sent to Server.
	 *
	 * @param context Android Activity Context.
	 * @throws Exception
	 */
	static synchronized DeviceEventData getPendingEvents(Context context) throws Exception {
		int count = 0;
		String dataStr = "";

		File deviceEventsDir = new File(context.getCacheDir(), DEVICE_EVENTS_DIR);

		DeviceEventData deviceEventData = new DeviceEventData();

		//read the files
		if (deviceEventsDir.exists()) {
			// This scans DEVICE_EVENTS. The cleanup class removes the older DEVICEEVENTS
			// directory, which has no underscore.
			File[] files = deviceEventsDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().endsWith(".data");
				}
			});

			//read all files
			for (File file : files) {

				File dataFile = new File(context.getCacheDir(), DEVICE_EVENTS_DIR + "/" + file.getName());

				//only consider files newer than 3 days
				if (System.currentTimeMillis() - dataFile.lastModified() < FILE_AGE_TIMEOUT) {

					FileInputStream fin = new FileInputStream(dataFile);

					if (dataStr.length() > 0)
						dataStr = dataStr + TORDARA_DES_DELIMITER;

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

					if (totalSize > 0) {
						byte[] bytes = new byte[totalSize];

						int i = 0;
						for (int j = 0; j < buffers.size(); j++) {
							Buffer buff = buffers.get(j);

							for (int k = 0; k < buff.bytes && i < totalSize; k++) {
								bytes[i++] = buff.buffer[k];
							}
						}

						String data = new String(bytes);
						dataStr += data;
					}

					// The file is kept until the caller deletes it through DeviceEventData after
					// the send succeeds.
					deviceEventData.addFile(dataFile);

					count++;
				}
				else {
					//delete files older than 3 days
					dataFile.delete();
				}
			}
		}

		Utils.log("DEVICE EVENT: " + count + " flushed");

		// This returns null when nothing was collected, so callers must check for null before
		// using the result.
		if (dataStr.length() == 0)
			deviceEventData = null;
		else
			deviceEventData.setData(dataStr);

		return deviceEventData;
	}

	private static class Buffer {
		public byte[] buffer = null;
		public int bytes = 0;
	}
}
