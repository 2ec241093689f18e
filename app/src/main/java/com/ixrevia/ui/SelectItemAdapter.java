/*
 * Fills a list view from the items of a SelectList activity. Each row gets a light grey
 * background, a checked or unchecked mark taken from the entry's selected flag, and the entry
 * name.
 */
package com.ixrevia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrevia.db.CatalogEntry;
import com.lweht.zuvgfojszks.R;

public class SelectItemAdapter extends BaseAdapter {

	final SelectList selectList;

	public SelectItemAdapter(SelectList selectList) {
		this.selectList = selectList;
	}

	@Override
	public int getCount() {
		return selectList.items.size();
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
		// A new row is inflated on each call instead of reusing convertView, so the mark is set
		// from current data every time.
		View v = LayoutInflater.from(selectList).inflate(R.layout.select_item, parent, false);
		v.setBackgroundResource(R.drawable.btn_light_grey);
		
		// Every element of the list must be a CatalogEntry.
		CatalogEntry cat = (CatalogEntry) selectList.items.get(position);
		
		TextView tv = (TextView) v.findViewById(R.id.tv_index);
		// The check mark comes only from cat.selected. To change a row's look, update the entry and
		// refresh the list.
		if (cat.selected) {
			tv.setBackgroundResource(R.drawable.bt_checked);
		} else {
			tv.setBackgroundResource(R.drawable.bt_uncheck);
		}
		
		tv = (TextView) v.findViewById(R.id.tv_title);
		tv.setText(cat.name);
		return v;
	}

}
