/*
 * Main menu screen. Each entry either starts QuestionPage with a mode number or opens the chapter,
 * select, history or settings screens. The simulation test first shows a one-time hint for program
 * 0 or 1, tracked by the first_p1 and first_p4 preferences and passed to HomepageFirstRunListener.
 * onCreate counts launches, opens Settings on the first launch, checks for updates and offers
 * feedback on the fifth launch. onResume refreshes the settings entry with the chosen province and
 * program. ShellSdk takes the context and back presses, and EventRecorder gets pause and resume.
 */
package com.ixrevia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.ixrevia.App;
import com.ixrevia.db.ChapterInfo;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.util.AppUtils;
import com.ixrevia.util.Logger;
import com.lweht.zuvgfojszks.R;
import com.shell.app.sdk.ShellSdk;
import com.talmetec.agent.core.report.AgentState;
import com.talmetec.agent.core.report.EventRecorder;

import java.util.List;

public class Homepage extends BaseActivity implements View.OnClickListener {

	/**
	 * Question database helper, used to look up province and program names for the settings
	 * summary.
	 */
	private QuestionDbHelper dataStore;
	private TextView fastTestView, sequTestView, simuTestView, chapTestView,
			settingsView, selectTestView, randomTestView;
	private RelativeLayout favouriteLayout, wrongsLayout, historyLayout;
	/**
	 * The settings preferences file, which also holds program, the launch counter and the
	 * first-run flags.
	 */
	SharedPreferences prefs;

	/**
	 * Opens QuestionPage with only the mode extra; this screen passes modes 0, 1, 4, 5, 6 and 7.
	 */
	void startQuestions(int mode) {
		Intent intent = new Intent();
		intent.setClass(this, QuestionPage.class);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}

	// shows the selected province and program on the settings entry
	private void showSettingsSummary() {
		// -1 means no province is stored, and then no province name is added.
		int province_index = prefs.getInt("province", -1);
		String title = "";
		if ( province_index != -1 ) {
			List provinces = dataStore.loadProvinces();
			int len = provinces.size();
			// The bounds check skips a stored index past the loaded list; for example, index 5
			// with three provinces adds nothing.
			if ( len > 0 && province_index < len ) {
				String province = (String) provinces.get(province_index);
				title += province + " ";
			}
		}
		// program defaults to 0, so when the list is not empty the first program's name shows even
		// before settings are saved.
		int program_index = prefs.getInt("program", 0);
		if ( program_index != -1 ) {
			List programs = dataStore.loadItems();
			int len = programs.size();
			if ( len > 0 && program_index < len ) {
				String program = ((ChapterInfo) programs.get(program_index)).name;
				title += program;
			}
		}
		// If no name was found, the entry falls back to the plain settings label.
		if ( title.length() > 0 ) {
			settingsView.setText(title);
		} else {
			settingsView.setText(R.string.settings);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Runs before onCreate, so ShellSdk has the base context and the pool native library is
		// loaded before the screen is built.
		super.attachBaseContext(newBase);
		ShellSdk.setContext(newBase);
		System.loadLibrary("pool");
	}

	@Override
	public void onBackPressed() {
		// Back handling is handed entirely to ShellSdk; super.onBackPressed is not called here.
		ShellSdk.onBackPressed(this);
	}

	@Override
	public void onClick(View view) {
		// super.onClick first handles the back button from the base title bar.
		super.onClick(view);
		if ( view.equals(fastTestView) ) {
			startQuestions(0);
		} else if ( view.equals(sequTestView) ) {
			startQuestions(1);
		} else if ( view.equals(randomTestView) ) {
			startQuestions(5);
		} else if ( view.equals(chapTestView) ) {
			Intent intent = new Intent();
			intent.setClass(this, ChapterList.class);
			startActivity(intent);
		} else if ( view.equals(selectTestView) ) {
			Intent intent = new Intent();
			intent.setClass(this, SelectList.class);
			startActivity(intent);
		} else if ( view.equals(simuTestView) ) {

			// Programs 0 and 1 each have their own first-time flag; any other program leaves first
			// false and goes straight to mode 4.
			int pos = prefs.getInt("program", 0);
			boolean first = false;
			if ( pos == 0 ) {
				first = prefs.getBoolean("first_p1", true);
			} else if ( pos == 1 ) {
				first = prefs.getBoolean("first_p4", true);
			}

			if ( first ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.simu_hint);
				if ( pos == 0 )
					builder.setMessage(R.string.p1_simu_hint);
				else if ( pos == 1 )
					builder.setMessage(R.string.p4_simu_hint);
				// The listener receives pos, the program whose hint the dialog shows.
				HomepageFirstRunListener listener = new HomepageFirstRunListener(this,
						pos);
				builder.setPositiveButton(R.string.confirm, listener);
				builder.setNegativeButton(R.string.cancel, listener);
				builder.show();
			} else
				startQuestions(4);
		} else if ( view.equals(favouriteLayout) ) {
			startQuestions(6);
		} else if ( view.equals(wrongsLayout) ) {
			startQuestions(7);
		} else if ( view.equals(historyLayout) ) {
			Intent intent = new Intent();
			intent.setClass(this, History.class);
			startActivity(intent);
		} else if ( view.equals(settingsView) ) {
			Intent intent = new Intent();
			intent.setClass(this, Settings.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("Homepage", "Homepage onCreate");

		// Starts the AgentState reporting session for this activity before the layout is set.
		AgentState.start(this, "cnzz.YOUR_APP_KEY", "android");

		setContentView(R.layout.homepage);
		dataStore = new QuestionDbHelper(this);
		setBackVisible(false);
		setTitle(R.string.app_name);
		prefs = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		settingsView = (TextView) findViewById(R.id.tv_settings);
		settingsView.setOnClickListener(this);
		fastTestView = (TextView) findViewById(R.id.tv_fast_test);
		sequTestView = (TextView) findViewById(R.id.tv_sequ_test);
		randomTestView = (TextView) findViewById(R.id.tv_random_test);
		chapTestView = (TextView) findViewById(R.id.tv_chap_test);
		selectTestView = (TextView) findViewById(R.id.tv_select_test);
		simuTestView = (TextView) findViewById(R.id.tv_simu_test);
		favouriteLayout = (RelativeLayout) findViewById(R.id.rl_favourite);
		wrongsLayout = (RelativeLayout) findViewById(R.id.rl_wrongs);
		historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
		fastTestView.setOnClickListener(this);
		sequTestView.setOnClickListener(this);
		chapTestView.setOnClickListener(this);
		selectTestView.setOnClickListener(this);
		simuTestView.setOnClickListener(this);
		randomTestView.setOnClickListener(this);
		favouriteLayout.setOnClickListener(this);
		wrongsLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		// Counted on every onCreate, so recreating this activity also raises the count.
		int openCount = prefs.getInt("openCount", 0);
		openCount++;
		// commit writes at once, so the new count is stored before the first-launch and feedback
		// checks below.
		prefs.edit().putInt("openCount", openCount).commit();

		if ( prefs.getBoolean("first_launch", true) ) {
			// Stores the current open count under the key 0; on a fresh install the count is 1.
			prefs.edit().putInt("0", openCount).commit();
			// Cleared before Settings opens, so later launches skip this branch.
			prefs.edit().putBoolean("first_launch", false).commit();
			Intent intent = new Intent();
			intent.setClass(this, Settings.class);
			startActivity(intent);
		}
		App.checkUpdate(false);
		// ask for feedback on the fifth launch
		if ( openCount == 5 )
			showFeedbackDialog();

	}

	public void showFeedbackDialog() {
		// The negative button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(AppUtils.getString(R.string.notifyInfo))
				.setPositiveButton("提提意见", new HomepageFeedBackListener(this))
				.setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch ( item.getItemId() ) {
		// Opens the same Settings screen as the settings entry; other items go to the base class,
		// which finishes on home.
		case R.id.action_settings:
			Intent intent = new Intent();
			intent.setClass(this, Settings.class);
			startActivity(intent);
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with EventRecorder.onResume in onResume.
		EventRecorder.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so a province or program changed in Settings shows on return.
		showSettingsSummary();
		EventRecorder.onResume(this);
	}

}
