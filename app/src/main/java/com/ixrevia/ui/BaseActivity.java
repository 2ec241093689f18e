/*
 * Shared base for the app's screens. It installs a custom action bar view with a back button, a
 * title and a hidden second button, and it closes the screen on back or home. Between onStart and
 * onStop it listens for local update status broadcasts. It also builds the dialogs for a found
 * version, a finished download and an update in progress, handing their buttons to listener
 * classes that receive this activity.
 */
package com.ixrevia.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lweht.zuvgfojszks.R;

public class BaseActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Gets this activity, and is registered only for the check, download and update status actions
	 * while the activity is started.
	 */
	private BroadcastReceiver receiver = new UpdateReceiver(this);
	/**
	 * Holds the non-cancelable progress dialog from showProgressDialog; it stays null until that
	 * method runs.
	 */
	DialogInterface dialog;
	protected Button backButton, secondButton;
	protected TextView titleView;

	void onNewVersionFound() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.download_title);
		builder.setMessage(R.string.download_message);
		// One listener serves both buttons and receives this activity.
		RestartDialogListener listener = new RestartDialogListener(this);
		builder.setPositiveButton(R.string.download, listener);
		builder.setNegativeButton(R.string.cancel, listener);
		builder.show();

	}

	void onDownloadFinished() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.update_title);
		builder.setMessage(R.string.update_message);
		ConfirmDialogListener listener = new ConfirmDialogListener(this);
		builder.setPositiveButton(R.string.update, listener);
		builder.setNegativeButton(R.string.cancel, listener);
		builder.show();

	}

	void showProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.updating_title);
		builder.setMessage(R.string.updating_message);
		builder.setCancelable(false);
		// Because setCancelable is false, back does not close this dialog; the returned handle is
		// kept in dialog.
		dialog = builder.show();
	}

	/**
	 * titleView is assigned in onCreate, so this and setTitle must not run before this class's
	 * onCreate has.
	 */
	public void setTitleText(String title) {
		titleView.setText(title);
	}

	public void setBackVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden button takes no space in the title bar.
		backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Subclasses that override onClick call super first, so the back button still closes their
		// screens.
		if ( v.equals(backButton) ) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// setDisplayOptions replaces the whole flag set, leaving only the custom view shown; its
		// back button covers the up role.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Inflated without a parent, so the LayoutParams below give its size when it becomes the
		// action bar's custom view.
		View v = getLayoutInflater().inflate(R.layout.app_title, null, false);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(v, params);
		backButton = (Button) v.findViewById(R.id.bt_back);
		titleView = (TextView) v.findViewById(R.id.tv_title);
		backButton.setOnClickListener(this);
		secondButton = (Button) v.findViewById(R.id.bt_second);
		// Hidden by default; a subclass such as History shows it and gives it its own text and
		// click handling.
		secondButton.setVisibility(View.GONE);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == android.R.id.home ) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter();
		filter.addAction("check_status");
		filter.addAction("download_status");
		filter.addAction("update_status");
		// Registered in onStart and unregistered in onStop, so each registration is paired.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

	}

	@Override
	public void setTitle(int resId) {
		// Writes into the custom title view instead of the action bar's own title.
		titleView.setText(resId);
	}

}
