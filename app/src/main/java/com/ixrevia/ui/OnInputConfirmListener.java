/*
 * Callback that receives the dialog and its typed text when confirm is pressed.
 */
package com.ixrevia.ui;

/**
 * 输入确认事件。
 */
public interface OnInputConfirmListener {
	void onConfirm(InputDialog dialog, String input);
}
