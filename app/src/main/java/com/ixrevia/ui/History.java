/*
 * Lists past score records of type 0. Tapping a record opens QuestionPage in mode 8 with that
 * record's wrong answers. The second title button asks through HistoryClearListener whether to
 * clear the history, and scoreButton switches the list back to the type-0 records. shownRecords is
 * the list on screen, and taps index into it.
 */
package com.ixrevia.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevia.db.ScoreRecord;
import com.ixrevia.db.UserDbHelper;
import com.ixrevia.util.AppUtils;
import com.lweht.zuvgfojszks.R;

import java.util.LinkedList;
import java.util.List;

public class History extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private List allRecords;
	List shownRecords;
	/**
	 * Filled with the type-0 records in onCreate; shownRecords points at this list afterwards.
	 */
	private List historyRecords;
	private ListView historyList;
	HistoryAdapter adapter;
	private TextView dateView, elapseView, scoreView;
	private Button scoreButton;

	@Override
	public void onClick(View v) {
		// super.onClick first lets the base class close the screen on its back button.
		super.onClick(v);
		if ( v.equals(secondButton) ) {
			HistoryClearListener listener = new HistoryClearListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.if_clear_history);
			builder.setPositiveButton(R.string.confirm, listener);
			builder.setNegativeButton(R.string.cancel, listener);
			builder.show();

		} else if ( v.equals(scoreButton) && !(Boolean) scoreButton.getTag() ) {
			// Reached only when the Boolean tag is false. Setting it to true makes a repeat click
			// do nothing.
			scoreButton.setBackgroundResource(R.drawable.btn_blue);
			scoreButton.setTag(true);
			scoreView.setText(R.string.score);
			shownRecords = historyRecords;
			// Makes the list redraw after shownRecords is pointed at a different list.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		UserDbHelper dao = new UserDbHelper(this);

		allRecords = new LinkedList();
		historyRecords = new LinkedList();

		shownRecords = dao.loadScores();

		// keep only records of type 0
		for ( int i = 0, len = shownRecords.size(); i < len; i++ ) {
			// len is read once before the loop, and the loaded list is not changed until the loop
			// ends.
			ScoreRecord record = (ScoreRecord) shownRecords.get(i);
			if ( record.type != 1 && record.type == 0 ) {
				historyRecords.add(record);
			}
		}
		// Clearing the loaded list does not affect historyRecords, which already holds the kept
		// record objects.
		shownRecords.clear();
		shownRecords = historyRecords;
		historyList = (ListView) findViewById(R.id.lv_history);
		View v = findViewById(R.id.history_title);
		v.setBackgroundColor(AppUtils.getColor(R.color.grey));
		dateView = (TextView) findViewById(R.id.tv_date);
		dateView.setText(R.string.date);
		elapseView = (TextView) findViewById(R.id.tv_elapse);
		elapseView.setText(R.string.elapse);
		scoreView = (TextView) findViewById(R.id.tv_score);
		scoreView.setText(R.string.score);
		scoreButton = (Button) findViewById(R.id.bt_simu);
		scoreButton.setOnClickListener(this);
		// Starts true, matching the score view shown on entry; the click handler casts this tag,
		// so it must be set.
		scoreButton.setTag(true);
		adapter = new HistoryAdapter(this);
		historyList.setAdapter(adapter);
		historyList.setOnItemClickListener(this);
		setTitle(R.string.history);
		// Turns the base class's hidden second button into a Clear button routed to this onClick.
		secondButton.setVisibility(View.VISIBLE);
		secondButton.setOnClickListener(this);
		secondButton.setText(R.string.clear);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes shownRecords, so the adapter must be showing that same list.
		String wrongs = ((ScoreRecord) shownRecords.get(position)).wrongs;
		Intent intent = new Intent();
		intent.setClass(this, QuestionPage.class);
		intent.putExtra("wrongs", wrongs);
		intent.putExtra("mode", 8);
		startActivity(intent);

	}
}
