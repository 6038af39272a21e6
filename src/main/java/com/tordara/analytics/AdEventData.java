package com.tordara.analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one batch of pending events and their joined data.
 */
class AdEventData {

	private final List<File> files = new ArrayList<File>();
	/**
	 * Stays null until setData is called; deleteFiles clears neither it nor the file list.
	 */
	private String data;

	void addFile(File file) {
		files.add(file);
	}

	void setData(String data) {
		this.data = data;
	}

	String getData() {
		return data;
	}

	/**
	 * Deletes the batch's files, once the server has taken them.
	 */
	void deleteFiles() {
		for (File file : files) {
			file.delete();
		}
	}
}
