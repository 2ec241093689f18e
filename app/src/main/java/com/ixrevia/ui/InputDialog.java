/*
 * Themed dialog with a title, one text field, and confirm and cancel buttons, fixed at 240 dp
 * wide. Setters return the dialog, so calls can be chained before show(). Either button dismisses
 * it, but only confirm passes the typed text to the listener. Focusing the field raises the
 * keyboard through InputFocusListener.
 */
package com.ixrevia.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lweht.zuvgfojszks.R;
import com.ixrevia.util.AppUtils;

/**
 * 输入弹出框。确认和取消按钮。
 */
public class InputDialog extends Dialog implements View.OnClickListener {
	private TextView title;
	private EditText input;
	private Button confirmButton;
	private Button cancelButton;
	private OnInputConfirmListener listener;

	public InputDialog(Context context, int themeResId) {
		super(context, themeResId);
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.input_dialog, null, false);
		setContentView(rootView);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Only the width is set; the other window attributes keep the values the window already
		// had.
		lp.width = AppUtils.dpToPx(240.0F);
		window.setAttributes(lp);

		title = (TextView) findViewById(R.id.tv_title);
		input = (EditText) findViewById(R.id.et_info);
		cancelButton = (Button) findViewById(R.id.bt_cancel);
		confirmButton = (Button) findViewById(R.id.bt_confirm);

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		input.setOnFocusChangeListener(new InputFocusListener(this));
	}

	public InputDialog setInputType(int type) {
		input.setInputType(type);
		return this;
	}

	public InputDialog setListener(OnInputConfirmListener listener) {
		this.listener = listener;
		return this;
	}

	public InputDialog setTitle(String text) {
		title.setText(text);
		return this;
	}

	/**
	 * Clearing and then appending leaves the caret after the text, so "abc" puts the cursor at 3.
	 * The text must not be null because its length is read.
	 */
	public InputDialog setInputText(String text) {
		input.setText("");
		input.append(text);
		input.setSelection(text.length());
		return this;
	}

	@Override
	public void onClick(View view) {
		// The confirm button is matched with equals; the cancel button skips the listener but
		// still reaches dismiss below.
		if (view.equals(confirmButton)) {
			String text = input.getText().toString();
			if (listener != null) {
				listener.onConfirm(this, text);
			}
		}
		dismiss();
	}
}
