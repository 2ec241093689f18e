/*
 * Handles the answer to a confirm dialog. On the positive button it starts unpacking the update
 * through App and shows the activity's progress dialog; any button closes the dialog.
 */
package com.ixrevia.ui;

import android.content.DialogInterface;

import com.ixrevia.App;

class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
	
	final BaseActivity activity;
	
	ConfirmDialogListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			App.unpackUpdate();
			activity.showProgressDialog();
		}
		dialog.dismiss();
	}

}
