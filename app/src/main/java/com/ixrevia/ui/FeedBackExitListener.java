/*
 * Finishes the feedback activity, reached through the submit listener, for any dialog button,
 * since which is never checked.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;

class FeedBackExitListener implements DialogInterface.OnClickListener {
	final FeedBackSubmitListener listener;

	FeedBackExitListener(FeedBackSubmitListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.feedBack.finish();
	}
}
