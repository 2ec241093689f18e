/*
 * Shows each wrong question from a Wrongs activity's wrongList as an inflated row holding its
 * content text.
 */
package com.ixrevia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrevia.db.Question;
import com.lweht.zuvgfojszks.R;

public class WrongsAdapter extends BaseAdapter {
	
	final Wrongs wrongsActivity;
	
	public WrongsAdapter(Wrongs activity) {
		this.wrongsActivity = activity;
	}

	@Override
	public int getCount() {
		// The count comes straight from the activity's field, so wrongList must be set before the
		// list view asks for it.
		return wrongsActivity.wrongList.size();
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
		// A row is inflated on each call and convertView is ignored.
		View v = LayoutInflater.from(wrongsActivity).inflate(R.layout.wrong_item, parent, false);
		Question item = (Question) wrongsActivity.wrongList.get(position);
		TextView tv = (TextView) v.findViewById(R.id.tv_summary);
		tv.setText(item.content);
		return v;
	}

}
