/*
 * Receives "progress" broadcasts and passes the integer extra, or 0 when it is absent, to the
 * Settings screen's showProgress; other actions are ignored.
 */
package com.ixrevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressReceiver extends BroadcastReceiver {
	
	final Settings settings;

	ProgressReceiver(Settings activity) {
		settings = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("progress")) {
			int progress = intent.getIntExtra("progress", 0);
			settings.showProgress(progress);
		}
	}
}
