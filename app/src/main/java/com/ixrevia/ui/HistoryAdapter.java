/*
 * List adapter for the history activity's shownRecords. Each row shows one score record's date,
 * its elapsed time and a score label. A fresh row is inflated on every call, ignoring the recycled
 * view, so the count and contents always follow the current list.
 */
package com.ixrevia.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lweht.zuvgfojszks.R;
import com.ixrevia.db.ScoreRecord;
import com.ixrevia.util.DateFormatter;

/**
 * 历史记录Adapter
 */
public class HistoryAdapter extends BaseAdapter {
	final History history;

	public HistoryAdapter(History history) {
		this.history = history;
	}

	@Override
	public int getCount() {
		return history.shownRecords.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed; getView reads each record from shownRecords by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(history);
		View v = inflater.inflate(R.layout.history_item, parent, false);

		// Backgrounds alternate by position parity: rows 0 and 2 get the light background and row
		// 1 gets the grey one.
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.item_bg_light);
		} else {
			v.setBackgroundResource(R.drawable.item_bg_grey);
		}

		ScoreRecord item = (ScoreRecord) history.shownRecords.get(position);
		long date = item.date;
		long elapse = item.elapse;
		int score = item.score;
		int type = item.type;
		((TextView) v.findViewById(R.id.tv_date)).setText(DateFormatter.format(date, "MM-dd HH:mm"));
		((TextView) v.findViewById(R.id.tv_elapse)).setText(DateFormatter.format(elapse, "mm分ss秒"));
		TextView score_view = (TextView) v.findViewById(R.id.tv_score);
		String score_text = "";
		// Type 1 shows the score as a percentage, so 85 becomes "85 %". Type 0 formats it through
		// the simu_score string. Any other type leaves the label empty.
		if (type == 1) {
			StringBuilder sb = new StringBuilder();
			sb.append(score).append(" %");
			score_text = sb.toString();
		} else if (type == 0) {
			score_text = history.getResources().getString(R.string.simu_score, score);
		}
		score_view.setText(score_text);

		return v;
	}
}
