/*
 * Finishes the question page when the positive button is pressed. Other buttons neither finish nor
 * dismiss anything here.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
	final QuestionPage page;

	ExitListener(QuestionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// 退出
			page.finish();
		}
	}
}
