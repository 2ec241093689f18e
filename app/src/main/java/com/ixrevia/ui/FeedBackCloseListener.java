/*
 * Click handler that finishes the feedback activity whenever its view is clicked.
 */
package com.ixrevia.ui;

import android.view.View;

class FeedBackCloseListener implements View.OnClickListener {
	final FeedBack feedBack;

	FeedBackCloseListener(FeedBack feedBack) {
		this.feedBack = feedBack;
	}

	@Override
	public void onClick(View v) {
		feedBack.finish();
	}
}
