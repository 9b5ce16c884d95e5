package com.prinetec.android.audiocapturetest;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmevia.voiceplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows Playback's list, a row each. filter narrows that same list, so Playback can read it by the
 * tapped position; a copy keeps every row for when the text gets shorter.
 */
public class CustomListAdapter extends BaseAdapter {
	private Activity activity;
	private List<Movie> movieItems;
	private List<Movie> allItems;
	private String filterText = "";

	public CustomListAdapter(Activity activity, List<Movie> movieItems) {
		this.activity = activity;
		// The list Playback holds, not a copy. filter changes it in place.
		this.movieItems = movieItems;
		this.allItems = new ArrayList<Movie>(movieItems);
	}

	@Override
	public int getCount() {
		return movieItems.size();
	}

	@Override
	public Object getItem(int location) {
		return movieItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_row, parent, false);
		}
		Movie m = movieItems.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(m.getTitle());
		((TextView) convertView.findViewById(R.id.genre)).setText(m.getGenre());
		((TextView) convertView.findViewById(R.id.releaseYear)).setText(m.getYear());
		((TextView) convertView.findViewById(R.id.rating)).setText(m.getRating());
		return convertView;
	}

	public void filter(String charText) {
		// Lowercased with the same locale as matches, so matching ignores case.
		filterText = charText.toLowerCase(Locale.getDefault());
		// Cleared and refilled rather than replaced, so Playback's reference stays the shown list.
		movieItems.clear();
		for (Movie m : allItems) {
			if (matches(m)) {
				movieItems.add(m);
			}
		}
		// Calls super so the override below does not rebuild the full list from the filtered rows.
		super.notifyDataSetChanged();
	}

	private boolean matches(Movie m) {
		return m.getTitle().toLowerCase(Locale.getDefault()).contains(filterText);
	}

	/**
	 * Playback calls this after it changes the list itself. A list that it refilled from the folder
	 * (refresh, rename: rows that the full list lacks), or any change while no filter is set, becomes
	 * the full list; rows taken out of the filtered list (delete) leave the full list too.
	 */
	@Override
	public void notifyDataSetChanged() {
		// For example, with filter "talk" showing one row, deleting it leaves an empty list.
		// containsAll holds, so that row is dropped from allItems.
		if (filterText.length() == 0 || !allItems.containsAll(movieItems)) {
			allItems = new ArrayList<Movie>(movieItems);
		} else {
			// Iterates a copy because allItems is changed in the loop. Movie keeps Object's
			// equals, so rows are compared by identity.
			for (Movie m : new ArrayList<Movie>(allItems)) {
				if (matches(m) && !movieItems.contains(m)) {
					allItems.remove(m);
				}
			}
		}
		super.notifyDataSetChanged();
	}
}
