/*
 * Backs a list view with the favourites list of a Favourite activity, one inflated row per
 * question showing its content text.
 */
package com.ixrevia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrevia.db.Question;
import com.lweht.zuvgfojszks.R;

public class FavouriteAdapter extends BaseAdapter {
	
	final Favourite favourite;
	
	public FavouriteAdapter(Favourite favourite) {
		this.favourite = favourite;
	}

	@Override
	public int getCount() {
		return favourite.favourites.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so no state carries over between
		// positions.
		View v = LayoutInflater.from(favourite).inflate(R.layout.favourite_item, parent, false);
		// The list is untyped, so every element must be a Question or this cast throws.
		Question item = (Question) favourite.favourites.get(position);
		TextView tv = (TextView) v.findViewById(R.id.tv_summary);
		tv.setText(item.content);
		return v;
	}

}
