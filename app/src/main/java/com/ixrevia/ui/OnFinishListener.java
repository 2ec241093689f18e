package com.ixrevia.ui;

public interface OnFinishListener {
	/**
	 * Asks the implementer to show its download dialog.
	 */
	void showDownloadDialog();
}
