/*
 * Makes the soft keyboard always visible for the dialog window whenever the input field gains
 * focus. Losing focus changes nothing.
 */
package com.ixrevia.ui;

import android.view.View;
import android.view.WindowManager;

/**
 * 自动弹出键盘
 */
class InputFocusListener implements View.OnFocusChangeListener {

	final InputDialog dialog;

	InputFocusListener(InputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// 自动弹出键盘
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
