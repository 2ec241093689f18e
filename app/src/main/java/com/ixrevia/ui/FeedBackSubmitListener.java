/*
 * Sends the typed feedback and the device id as a POST request, after changing the button label to
 * a pending text. It then shows a notice dialog whose button closes the feedback page through
 * FeedBackExitListener.
 */
package com.ixrevia.ui;

import android.app.AlertDialog;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.lweht.zuvgfojszks.R;
import com.ixrevia.util.AppUtils;
import com.ixrevia.util.HttpRequester;

/**
 * 提交反馈。
 */
class FeedBackSubmitListener implements View.OnClickListener {

	final FeedBack feedBack;

	FeedBackSubmitListener(FeedBack ctx) {
		feedBack = ctx;
	}

	@Override
	public void onClick(View v) {
		feedBack.submitButton.setText("提交中..");

		String deviceId = AppUtils.getDeviceId();
		String content = feedBack.inputText.getText().toString();
		// Spaces are stripped from both values before URL-encoding and again from the whole URL.
		// For example, content " a b " is trimmed and sent as "ab".
		String url = ("http://app.sample.example/v3/feedback.asp?app=andriod&appid="
				+ encodeParam(String.valueOf(deviceId).replace(" ", ""))
				+ "&content=" + encodeParam(content.trim().replace(" ", "")))
				.trim().replace(" ", "");
		HttpRequester requester = new HttpRequester(url, "POST");
		requester.execute(null, null, null);

		new AlertDialog.Builder(feedBack).setTitle("提示")
				.setMessage(AppUtils.getString(R.string.feedback_ok))
				.setPositiveButton("继续练习", new FeedBackExitListener(this)).show();
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the checked exception is rethrown
	 * unchecked instead of being handled.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
