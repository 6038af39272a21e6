/*
 * Turns a list of string maps into list_row views for a ListView, reading each map through the
 * KEY_ constants of GossipVideoActivity. Thumbnails go through one ImageLoader that lives as long
 * as the adapter, so an image fetched once is shown again from memory. Item ids are simply the row
 * positions.
 */
package com.sytalia.gossiptv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import helpers.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the video lists: thumbnail, title, excerpt and date of each video map.
 */
public class VideoListAdapter extends BaseAdapter {

	/**
	 * Held as given: the adapter reads the caller's list directly, so its changes appear after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<HashMap<String, String>> data;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader = new ImageLoader();

	public VideoListAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled instead of inflated again, and every field is set on each
		// call, so nothing from the previous video stays.
		View vi = convertView != null ? convertView : inflater.inflate(R.layout.list_row, parent, false);
		HashMap<String, String> video = data.get(position);
		((TextView) vi.findViewById(R.id.title)).setText(video.get(GossipVideoActivity.KEY_TITLE));
		((TextView) vi.findViewById(R.id.excerpt)).setText(video.get(GossipVideoActivity.KEY_EXCERPT));
		((TextView) vi.findViewById(R.id.data)).setText(video.get(GossipVideoActivity.KEY_DATA));
		imageLoader.DisplayImage(video.get(GossipVideoActivity.KEY_THUMB_URL), (ImageView) vi.findViewById(R.id.thumb));
		return vi;
	}
}
