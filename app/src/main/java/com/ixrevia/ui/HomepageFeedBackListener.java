/*
 * Opens the feedback activity from the homepage for any dialog button, since which is not checked.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;
import android.content.Intent;

class HomepageFeedBackListener implements android.content.DialogInterface.OnClickListener {
	final Homepage homepage;

	HomepageFeedBackListener(Homepage homepage) {
		this.homepage = homepage;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 打开反馈页面
		Intent feedback = new Intent();
		feedback.setClass(homepage, FeedBack.class);
		homepage.startActivity(feedback);
	}
}
