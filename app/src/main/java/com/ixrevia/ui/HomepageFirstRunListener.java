package com.ixrevia.ui;

import android.content.DialogInterface;

class HomepageFirstRunListener implements android.content.DialogInterface.OnClickListener {
	final Homepage homepage;
	private final int program;

	HomepageFirstRunListener(Homepage homepage, int program) {
		this.homepage = homepage;
		this.program = program;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Questions start with mode 4 whichever program was given.
			homepage.startQuestions(4);

			// 记录已经启动过
			String first_key = "first_p1";
			// Program 1 marks key "first_p4"; any other program marks "first_p1".
			if (program == 1) {
				first_key = "first_p4";
			}
			// commit writes synchronously, so the flag is stored before this returns.
			homepage.prefs.edit().putBoolean(first_key, false).commit();
		}
	}
}
