/*
 * Clears wrong-answer records on the positive button, then reloads the items and questions,
 * rebuilds the pager and resets the counter to 0. Any button dismisses the dialog.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;

import com.ixrevia.App;

class ResetConfirmListener implements DialogInterface.OnClickListener {
	final QuestionPage page;

	ResetConfirmListener(QuestionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			page.recordDao.clearWrongs();
			App.reloadItems();

			page.loadQuestions();

			page.pager.removeAllViews();
			page.adapter.notifyDataSetChanged();
			page.updateCounter(0);
		}
		dialog.dismiss();
	}
}
