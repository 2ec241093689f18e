/*
 * On confirmation, deletes all scores in the user database, empties the in-memory list and
 * refreshes the adapter so no rows remain. The dialog is dismissed for any button.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;

import com.ixrevia.db.UserDbHelper;

class HistoryClearListener implements DialogInterface.OnClickListener {
	final History history;

	HistoryClearListener(History history) {
		this.history = history;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new UserDbHelper(history).clearScores();
			history.shownRecords.clear();
			history.adapter.notifyDataSetChanged();
		}
		dialog.dismiss();
	}
}
