/*
 * Clears favorites on the positive button: it clears them in the record store and reloads the app
 * items and the page's questions. Any button dismisses the dialog.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;

import com.ixrevia.App;

class ClearConfirmListener implements DialogInterface.OnClickListener {
	final QuestionPage page;

	ClearConfirmListener(QuestionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			page.recordDao.clearFavorites();
			App.reloadItems();

			page.loadQuestions();

			// Removing every page before notifyDataSetChanged makes the pager rebuild from the
			// reloaded list, and the counter restarts at 0.
			page.pager.removeAllViews();
			page.adapter.notifyDataSetChanged();
			page.updateCounter(0);
		}
		dialog.dismiss();
	}
}
