/*
 * Runnable that scrolls the given question detail down to its bottom with fullScroll(FOCUS_DOWN).
 */
package com.ixrevia.ui;

import android.view.View;

class ScrollRunnable implements Runnable {
	final QuestionPage page;
	private final QuestionDetail detail;

	ScrollRunnable(QuestionPage page, QuestionDetail detail) {
		this.page = page;
		this.detail = detail;
	}

	@Override
	public void run() {
		detail.fullScroll(View.FOCUS_DOWN);
	}
}
