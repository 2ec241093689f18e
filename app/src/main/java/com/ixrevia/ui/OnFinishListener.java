package com.ixrevia.ui;

public interface OnFinishListener {
	/**
	 * Called when the page has its answer.
	 */
	void onFinish();
}
