/*
 * Turns update broadcasts into UI on a BaseActivity. A found version or a finished download is
 * handed to the activity, and a manual check with nothing new shows a toast. A finished update
 * closes the activity's dialog and, on success, relaunches the app's launch activity with
 * CLEAR_TOP.
 */
package com.ixrevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lweht.zuvgfojszks.R;

class UpdateReceiver extends BroadcastReceiver {
	
	final BaseActivity activity;
	
	UpdateReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("check_status")) {
			boolean status = intent.getBooleanExtra("check_status", false);
			if (status) {
				activity.onNewVersionFound();
			} else {
				// The toast follows only a check the user asked for, so background checks stay
				// silent.
				boolean manual = intent.getBooleanExtra("manual", false);
				if (manual) {
					Toast.makeText(activity, R.string.already_update, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (action.equals("download_status")) {
			boolean status = intent.getBooleanExtra("download_status", false);
			if (status) {
				activity.onDownloadFinished();
			}
		} else if (action.equals("update_status")) {
			boolean status = intent.getBooleanExtra("update_status", false);
			
			// The dialog is closed whether the update succeeded or not.
			if (activity.dialog != null) {
				activity.dialog.dismiss();
			}
			
			if (status) {
				Intent launchIntent = activity.getBaseContext()
						.getPackageManager()
						.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(launchIntent);
			}
		}
	}
}
