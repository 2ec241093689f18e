/*
 * Submits the page's test when the positive button is pressed. Other buttons are ignored, and this
 * listener does not dismiss the dialog.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;

class ConfirmSubmitListener implements DialogInterface.OnClickListener {
	final QuestionPage page;

	ConfirmSubmitListener(QuestionPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			page.submitTest();
		}
	}
}
