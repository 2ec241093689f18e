package com.ixrevia.ui;

import android.content.DialogInterface;

class HomepageFirstRunListener implements android.content.DialogInterface.OnClickListener {
	final Homepage homepage;
	private final int requestCode;

	HomepageFirstRunListener(Homepage homepage, int requestCode) {
		this.homepage = homepage;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Questions start with mode 4 whichever request code was given.
			homepage.startQuestions(4);

			// 记录已经启动过
			String first_key = "first_p1";
			// Request code 1 marks key "first_p4"; any other code marks "first_p1".
			if (requestCode == 1) {
				first_key = "first_p4";
			}
			// commit writes synchronously, so the flag is stored before this returns.
			homepage.prefs.edit().putBoolean(first_key, false).commit();
		}
	}
}
