/*
 * Runs the settings screen: a chained province, city and school picker, a choice between the first
 * two items loaded from the question bank, an editable coach name and phone, and the update
 * download controls. Choices are kept in the "settings" shared preferences as list positions and
 * strings, and the matching lists are reloaded from QuestionDbHelper whenever the school line is
 * rebuilt. Download progress arrives through a ProgressReceiver that onCreate registers with the
 * local broadcast manager and onDestroy unregisters. When the screen closes, finish turns the
 * stored positions back into names and uploads them as a UserProfile.
 */
package com.ixrevia.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevia.App;
import com.ixrevia.UserProfile;
import com.ixrevia.db.ChapterInfo;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.util.AppUtils;
import com.lweht.zuvgfojszks.R;

import java.util.ArrayList;
import java.util.List;

public class Settings extends BaseActivity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
		View.OnClickListener, OnInputConfirmListener {

	/**
	 * These lists fill the single-choice dialogs, and the positions stored in prefs index into
	 * them, so each list must match the one its position was chosen from.
	 */
	private List provinces;
	private List cities;
	private List schools;
	private QuestionDbHelper questionBank;
	private AlertDialog locationDialog;
	private SharedPreferences prefs;
	private ArrayAdapter adapter;
	/**
	 * Which location dialog is open: 0 for province, 1 for city, 2 for school.
	 */
	private int dialogStep;
	/**
	 * Selected positions, where -1 means nothing has been chosen.
	 */
	private int cityIndex;
	private int schoolIndex;
	private int provinceIndex;
	private TextView tvSchoolInfo;
	private RelativeLayout layoutP1;
	private RelativeLayout layoutP4;
	private TextView ivP1;
	private TextView ivP4;
	private TextView tvP1;
	private TextView tvP4;
	private TextView tvP1Title;
	private TextView tvP4Title;
	private TextView tvAboutUs;
	private TextView tvStartTest;

	/**
	 * The chosen program: 0 marks the first loaded item and 1 the second. It is read once in
	 * onCreate.
	 */
	private int programType;
	private RelativeLayout layoutCoachName;
	private RelativeLayout layoutCoachPhone;
	private TextView tvCoachName;
	private TextView tvCoachPhone;
	private InputDialog coachNameDialog;
	private InputDialog coachPhoneDialog;
	private Button btnDial;
	private RelativeLayout layoutProgress;
	private ProgressBar progressBar;
	private TextView tvUpdateStatus;
	private TextView tvCancel;
	private Button btnCheckUpdate;
	
	/**
	 * Created together with this activity so that broadcasts can call showProgress on it.
	 */
	private BroadcastReceiver progressReceiver = new ProgressReceiver(this);

	@Override
	public void finish() {
		// The profile is rebuilt from prefs rather than from the fields, so it reflects what was
		// committed. Each position is looked up in the list loaded last, and a position of -1 or
		// one past the list's end gives an empty string. For example, a stored city 3 with only 2
		// cities loaded uploads an empty city.
		super.finish();

		UserProfile userProfile = new UserProfile();
		int provinceIndex = prefs.getInt("province", -1);
		if (provinceIndex >= 0 && provinces.size() > provinceIndex) {
			userProfile.province = (String) provinces.get(provinceIndex);
		} else {
			userProfile.province = "";
		}

		int cityIndex = prefs.getInt("city", -1);
		if (cityIndex >= 0 && cities.size() > cityIndex) {
			userProfile.city = (String) cities.get(cityIndex);
		} else {
			userProfile.city = "";
		}

		int schoolIndex = prefs.getInt("school", -1);
		if (schoolIndex >= 0 && schools.size() > schoolIndex) {
			userProfile.school = (String) schools.get(schoolIndex);
		} else {
			userProfile.school = "";
		}

		userProfile.name = prefs.getString("coach_name", "");
		userProfile.mobile = prefs.getString("coach_phone", "");

		App.uploadSettings(userProfile);
	}

	@Override
	public void onBackPressed() {
		// Back goes through finish, so the profile upload runs on back as well.
		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the location dialog is handled here; which is the position of the tapped row.
		if (dialog.equals(locationDialog)) {
			// selection runs province -> city -> school, one dialog per step
			if (dialogStep == 0) {
				// The index is stored by position in the list, so it stays meaningful only while
				// the province list keeps the same order. Another province drops the old city and
				// school, even if the city dialog is then cancelled.
				if (which != provinceIndex) {
					cityIndex = -1;
					schoolIndex = -1;
					prefs.edit().putInt("city", cityIndex).putInt("school", schoolIndex).commit();
				}
				provinceIndex = which;
				prefs.edit().putInt("province", provinceIndex).commit();
				
				locationDialog.setOnDismissListener(this);
				String province = (String) provinces.get(provinceIndex);
				// Cities are reloaded for the chosen province, so the next dialog and later
				// lookups by cityIndex use the same list.
				cities = questionBank.loadCities(province);
				adapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, cities);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.select_city);
				builder.setAdapter(adapter, this);
				locationDialog.dismiss();
				// The next dialog replaces the current one in locationDialog, so onDismiss and the
				// next onClick compare against the new dialog.
				locationDialog = builder.show();
				locationDialog.setOnDismissListener(this);
				dialogStep = 1;
			} else if (dialogStep == 1) {
				// Another city drops the old school, even if the school dialog is then cancelled.
				if (which != cityIndex) {
					schoolIndex = -1;
					prefs.edit().putInt("school", schoolIndex).commit();
				}
				cityIndex = which;
				prefs.edit().putInt("city", cityIndex).commit();
				
				locationDialog.setOnDismissListener(this);
				String province = (String) provinces.get(provinceIndex);
				String city = (String) cities.get(cityIndex);
				// Schools depend on both the province and the city name, so both positions must
				// still be valid in their lists.
				schools = questionBank.loadSchools(province, city);
				adapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, schools);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.select_school);
				builder.setAdapter(adapter, this);
				locationDialog.dismiss();
				locationDialog = builder.show();
				locationDialog.setOnDismissListener(this);
				dialogStep = 2;
			} else if (dialogStep == 2) {
				// No further dialog opens at this step; the school line is rebuilt right away.
				schoolIndex = which;
				prefs.edit().putInt("school", schoolIndex).commit();
				showSchoolInfo();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles every click first, and then the view is matched against this
		// screen's controls.
		super.onClick(v);
		if (v.equals(btnCheckUpdate)) {
			App.checkUpdate(true);
		} else if (v.equals(tvCancel)) {
			// The toast appears only when App reports that a download was cancelled, but the
			// progress row is hidden either way.
			if (App.cancelDownload()) {
				Toast.makeText(this, R.string.download_canceled, Toast.LENGTH_SHORT).show();
			}
			hideProgress();
		} else if (v.equals(layoutP1)) {
			// The tag holds the selected state. It is set in onCreate only when at least two items
			// load and the program value is 0 or 1; a missing tag counts as not selected.
			boolean selected = Boolean.TRUE.equals(layoutP1.getTag());
			if (!selected) {
				// The two rows act as a radio pair: selecting one clears the other's tag and mark
				// and stores its own program number.
				layoutP1.setTag(true);
				layoutP4.setTag(false);
				ivP1.setBackgroundResource(R.drawable.bt_selected);
				ivP4.setBackgroundResource(R.drawable.bt_unselect);
				prefs.edit().putInt("program", 0).commit();
			}
		} else if (v.equals(layoutP4)) {
			boolean selected = Boolean.TRUE.equals(layoutP4.getTag());
			if (!selected) {
				layoutP4.setTag(true);
				layoutP1.setTag(false);
				ivP4.setBackgroundResource(R.drawable.bt_selected);
				ivP1.setBackgroundResource(R.drawable.bt_unselect);
				prefs.edit().putInt("program", 1).commit();
			}
		} else if (v.equals(layoutCoachName)) {
			// A new dialog is built on each tap and kept in the field, so onConfirm can tell the
			// two input dialogs apart by identity.
			coachNameDialog = new InputDialog(this, R.style.dialog);
			String name = prefs.getString("coach_name", "");
			coachNameDialog
					.setTitle(AppUtils.getString(R.string.input_coach_name))
					.setListener(this).setInputText(name)
					.setInputType(InputType.TYPE_CLASS_TEXT).show();
		} else if (v.equals(layoutCoachPhone)) {
			coachPhoneDialog = new InputDialog(this, R.style.dialog);
			String phone = prefs.getString("coach_phone", "");
			coachPhoneDialog
					.setTitle(AppUtils.getString(R.string.input_coach_phone))
					.setListener(this).setInputText(phone)
					.setInputType(InputType.TYPE_CLASS_PHONE).show();
		} else if (v.equals(btnDial)) {
			// The number comes from the shown text, which onCreate and onConfirm keep equal to the
			// stored coach_phone. An empty number does nothing.
			String number = tvCoachPhone.getText().toString();
			if (number.length() == 0) {
				return;
			}
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
			startActivity(intent);
		} else if (v.equals(tvAboutUs)) {
			// Opens a fixed web address through AppUtils.
			AppUtils.openUrl(this, "http://app.drivingquiz.example/v3/downb2.asp");
		} else if (v.equals(tvSchoolInfo)) {
			// Tapping the school line restarts the chain at the province step.
			dialogStep = 0;
			
			adapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, provinces);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_province);
			builder.setAdapter(adapter, this);
			locationDialog = builder.show();
			locationDialog.setOnDismissListener(this);
		} else if (v.equals(secondButton)) {
			// Both finish controls go through the overridden finish, so the profile is uploaded
			// either way.
			finish();
		} else if (v.equals(tvStartTest)) {
			finish();
		}
	}

	@Override
	public void onConfirm(InputDialog dialog, String text) {
		// Matching by identity routes the text to the right pref; a confirm from an older dialog
		// instance matches neither field and is dropped.
		if (dialog.equals(coachNameDialog)) {
			tvCoachName.setText(text);
			prefs.edit().putString("coach_name", text).commit();
		} else if (dialog.equals(coachPhoneDialog)) {
			tvCoachPhone.setText(text);
			prefs.edit().putString("coach_phone", text).commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Listens only for the "progress" action on the app-local broadcast manager.
		IntentFilter filter = new IntentFilter();
		filter.addAction("progress");
		LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);

		// The lists start empty so that size checks work before the database lists are loaded.
		provinces = new ArrayList();
		cities = new ArrayList();
		schools = new ArrayList();
		questionBank = new QuestionDbHelper(this);

		dialogStep = 0;

		setContentView(R.layout.settings);
		
		btnCheckUpdate = (Button) findViewById(R.id.bt_check_update);
		btnCheckUpdate.setOnClickListener(this);
		layoutProgress = (RelativeLayout) findViewById(R.id.rl_progress);
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		tvUpdateStatus = (TextView) findViewById(R.id.tv_update_status);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(this);
		// The progress row reflects any download that App already has running when the screen
		// opens.
		if (App.downloading) {
			showProgress(App.downloadProgress);
		} else {
			hideProgress();
		}

		// prefs must be loaded before showSchoolInfo and the field reads that follow.
		prefs = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
		provinceIndex = prefs.getInt("province", -1);
		cityIndex = prefs.getInt("city", -1);
		schoolIndex = prefs.getInt("school", -1);
		programType = prefs.getInt("program", 0);
		
		tvSchoolInfo = (TextView) findViewById(R.id.school_info);
		tvSchoolInfo.setOnClickListener(this);

		// The province list has to be loaded before showSchoolInfo, which checks provinceIndex
		// against its size.
		provinces = questionBank.loadProvinces();
		showSchoolInfo();
		
		layoutP1 = (RelativeLayout) findViewById(R.id.rl_p1);
		layoutP1.setOnClickListener(this);
		layoutP4 = (RelativeLayout) findViewById(R.id.rl_p4);
		layoutP4.setOnClickListener(this);
		
		ivP1 = (TextView) findViewById(R.id.iv_p1);
		ivP4 = (TextView) findViewById(R.id.iv_p4);
		tvP1 = (TextView) findViewById(R.id.tv_p1);
		tvP4 = (TextView) findViewById(R.id.tv_p4);
		tvP1Title = (TextView) findViewById(R.id.tv_p1_title);
		tvP4Title = (TextView) findViewById(R.id.tv_p4_title);
		tvAboutUs = (TextView) findViewById(R.id.tv_about_us);
		tvAboutUs.setText(R.string.about_us);
		tvAboutUs.setOnClickListener(this);
		tvStartTest = (TextView) findViewById(R.id.tv_start_test);
		tvStartTest.setOnClickListener(this);

		// Only the first two items are used, one for each program row. With fewer than two items,
		// the rest of the setup is skipped.
		List items = questionBank.loadItems();

		if (items.size() < 2) {
			return;
		}

		ChapterInfo item1 = (ChapterInfo) items.get(0);
		String title1 = item1.name;
		// Each row shows the item's name and the number of questions counted for its carpassIds.
		int num1 = questionBank.countQuestions(item1.carpassIds);

		tvP1Title.setText(title1);
		tvP1.setText(getString(R.string.total_question, num1));

		ChapterInfo item4 = (ChapterInfo) items.get(1);
		String title4 = item4.name;
		int num4 = questionBank.countQuestions(item4.carpassIds);

		tvP4Title.setText(title4);
		tvP4.setText(getString(R.string.total_question, num4));
		
		// A stored program other than 0 or 1 leaves both rows unmarked and untagged.
		if (programType == 0) {
			layoutP1.setTag(true);
			layoutP4.setTag(false);
			ivP1.setBackgroundResource(R.drawable.bt_selected);
		} else if (programType == 1) {
			layoutP4.setTag(true);
			layoutP1.setTag(false);
			ivP4.setBackgroundResource(R.drawable.bt_selected);
		}
		
		layoutCoachName = (RelativeLayout) findViewById(R.id.rl_coach_name);
		layoutCoachPhone = (RelativeLayout) findViewById(R.id.rl_coach_phone);
		layoutCoachName.setOnClickListener(this);
		layoutCoachPhone.setOnClickListener(this);
		tvCoachName = (TextView) findViewById(R.id.tv_coach_name);
		tvCoachPhone = (TextView) findViewById(R.id.tv_coach_phone);
		String coachName = prefs.getString("coach_name", "");
		String coachPhone = prefs.getString("coach_phone", "");
		tvCoachName.setText(coachName);
		tvCoachPhone.setText(coachPhone);
		btnDial = (Button) findViewById(R.id.bt_dial);
		btnDial.setOnClickListener(this);

		secondButton.setVisibility(View.VISIBLE);
		secondButton.setOnClickListener(this);
		secondButton.setText(R.string.finish);
		secondButton.setVisibility(View.GONE);
		
		setTitle(R.string.settings_title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate, so the receiver stops calling into a
		// destroyed screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Refreshing on dismiss shows a partial choice when the user backs out of a later step.
		// For example, after picking a new province and then cancelling the city dialog, the line
		// shows just the province.
		if (dialog.equals(locationDialog)) {
			showSchoolInfo();
		}
	}
	
	private void hideProgress() {
		layoutProgress.setVisibility(View.INVISIBLE);
		btnCheckUpdate.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the check-update button for the progress row and shows the value as a percentage. For
	 * example, 42 sets the bar to 42 and passes "42%" to the status string.
	 */
	void showProgress(int progress) {
		btnCheckUpdate.setVisibility(View.INVISIBLE);
		layoutProgress.setVisibility(View.VISIBLE);
		progressBar.setProgress(progress);
		String content = getResources().getString(R.string.updating_package, progress + "%");
		tvUpdateStatus.setText(content);
	}

	/**
	 * Builds "province-city-school" from as many levels as have valid positions, stopping at the
	 * first missing one. Along the way it reloads cities and schools, so afterwards those lists
	 * match the stored positions. For example, province 2, city 0 and school -1 give
	 * "province-city".
	 */
	private void showSchoolInfo() {
		String info = "";

		if (provinceIndex >= 0 && provinces.size() > provinceIndex) {
			String province = (String) provinces.get(provinceIndex);
			info += province;

			cities = questionBank.loadCities(province);

			if (cityIndex >= 0 && cities.size() > cityIndex) {
				String city = (String) cities.get(cityIndex);
				info += "-" + city;

				schools = questionBank.loadSchools(province, city);

				if (schoolIndex >= 0 && schools.size() > schoolIndex) {
					info += "-" + (String) schools.get(schoolIndex);
				}
			}
		}

		tvSchoolInfo.setText(info);
	}
}
