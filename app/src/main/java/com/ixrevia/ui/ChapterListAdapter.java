/*
 * Supplies rows for a ChapterList activity's chapters list. Each row is inflated fresh and shows
 * the entry's 1-based position and its name.
 */
package com.ixrevia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrevia.db.CatalogEntry;
import com.lweht.zuvgfojszks.R;

public class ChapterListAdapter extends BaseAdapter {
	
	final ChapterList chapterList;
	
	public ChapterListAdapter(ChapterList chapterList) {
		this.chapterList = chapterList;
	}

	@Override
	public int getCount() {
		// Reads the activity's list on every call, because the adapter keeps no copy of its own.
		return chapterList.chapters.size();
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
		View v = LayoutInflater.from(chapterList).inflate(R.layout.chapter_item, parent, false);
		// Every element of the list must be a CatalogEntry, or this cast throws.
		CatalogEntry cat = (CatalogEntry) chapterList.chapters.get(position);
		TextView tv = (TextView) v.findViewById(R.id.tv_index);
		// Numbers start at 1, so position 0 shows "1" and position 4 shows "5".
		tv.setText("" + (position + 1));
		
		tv = (TextView) v.findViewById(R.id.tv_title);
		tv.setText(cat.name);
		return v;
	}

}
