/*
 * On the positive button it starts the update download through App and, unless the current
 * activity already is Settings, opens Settings, where download progress is shown. The dialog is
 * dismissed for any button.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixrevia.App;

class RestartDialogListener implements android.content.DialogInterface.OnClickListener {
	
	final BaseActivity activity;
	
	RestartDialogListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			App.downloadUpdate();
			boolean isSettings = activity instanceof Settings;
			if(!isSettings){
				Intent intent = new Intent();
				intent.setClass(activity, Settings.class);
				activity.startActivity(intent);
			}
		}
		dialog.dismiss();
	}

}
