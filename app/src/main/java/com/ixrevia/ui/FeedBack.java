/*
 * Feedback screen: inflates the feedback layout, sets the title, keeps the text field and the
 * submit button, and hands this activity to separate submit and close listeners.
 */
package com.ixrevia.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.lweht.zuvgfojszks.R;

/**
 * 意见反馈：输入内容后提交，或直接关闭。
 */
public class FeedBack extends BaseActivity {

	/**
	 * Package-private, so the listener classes in this package can reach these views.
	 */
	EditText inputText;
	Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setTitle(R.string.feedback);

		inputText = (EditText) findViewById(R.id.et_feedback);
		submitButton = (Button) findViewById(R.id.bt_submit);
		submitButton.setOnClickListener(new FeedBackSubmitListener(this));
		findViewById(R.id.bt_close).setOnClickListener(new FeedBackCloseListener(this));
	}
}
