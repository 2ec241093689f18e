/*
 * Drives the Settings activity under Robolectric: picking province, city and school through
 * chained list dialogs, choosing a question program, entering coach details through an input
 * dialog, and checking that leaving the page uploads these choices to AppServer. The tests share
 * one AppServer for the whole class, so the count given to awaitLast is the total number of
 * requests on a path since the class began.
 */
package com.ixrevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrevia.App;
import com.lweht.zuvgfojszks.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import stub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), until the path has at least count requests.
	 * It then asserts that exactly count arrived and returns the parameters of the last one, so
	 * count 1 returns the first request's map.
	 */
	static Map<String, String> awaitLast(String path, int count) throws InterruptedException {
		for (int i = 0; i < 100 && server.received(path).size() < count; i++) {
			Thread.sleep(50);
		}
		List<Map<String, String>> got = server.received(path);
		assertEquals(count, got.size());
		return got.get(count - 1);
	}

	/**
	 * Takes the latest dialog as the one the row click opened, so the click must show its dialog
	 * at once; the text is typed into that dialog's field and then confirmed.
	 */
	private static void input(Settings page, int rowId, String text) {
		page.findViewById(rowId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_info)).setText(text);
		dialog.findViewById(R.id.bt_confirm).performClick();
	}

	/**
	 * Each index is clicked in whichever alert dialog is latest, so each click must open the next
	 * level. Whatever dialog is latest at the end is then cancelled, and idling the main looper
	 * lets the page handle that cancel and update the row text.
	 */
	private static void choose(Settings page, int... items) {
		page.findViewById(R.id.school_info).performClick();
		for (int item : items) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anotherProvinceOrCityDropsTheChoicesBelowIt() {
		Settings page = Robolectric.buildActivity(Settings.class).setup().get();
		TextView info = (TextView) page.findViewById(R.id.school_info);
		// Indices 1, 1, 0 pick a province, a city and a school, and the row shows all three joined
		// by dashes.
		choose(page, 1, 1, 0);
		assertEquals("广东-深圳-鹏城驾驶学校", info.getText().toString());
		choose(page, 1, 0); // 广州, then the school dialog is cancelled
		// Picking another city clears the school that was chosen under the old city.
		assertEquals("广东-广州", info.getText().toString());
		choose(page, 0); // 北京, then the city dialog is cancelled
		// Picking another province clears both the city and the school.
		assertEquals("北京", info.getText().toString());
	}

	@Test
	public void programRowsWorkWithABankOfOneProgram() {
		// Deletes the item row with id 1 from the app's database before the page is built, so the
		// page's setup reads the reduced table.
		SQLiteDatabase bank = SQLiteDatabase.openDatabase(App.appContext.getDatabasePath("ixrevia2015.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		bank.execSQL("DELETE FROM item WHERE id = 1");
		bank.close();
		Settings page = Robolectric.buildActivity(Settings.class).setup().get();
		page.findViewById(R.id.rl_p4).performClick();
		// Clicking the fourth program row must still store 1 under "program" in the settings
		// preferences.
		assertEquals(1, page.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("program", 0));
	}

	@Test
	public void choicesShowAndUploadOnLeaving() throws Exception {
		Settings page = Robolectric.buildActivity(Settings.class).setup().get();
		// The question counts on the first and fourth program rows are read from the database
		// during setup.
		assertEquals("共10题", ((TextView) page.findViewById(R.id.tv_p1)).getText().toString());
		assertEquals("共7题", ((TextView) page.findViewById(R.id.tv_p4)).getText().toString());

		choose(page, 1, 1, 0);
		assertEquals("广东-深圳-鹏城驾驶学校", ((TextView) page.findViewById(R.id.school_info)).getText().toString());

		page.findViewById(R.id.rl_p4).performClick();
		assertEquals(1, page.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("program", 0));
		// The selected state is checked through the drawable resource that the icon's background
		// was created from.
		assertEquals(R.drawable.bt_selected, shadowOf(page.findViewById(R.id.iv_p4).getBackground()).getCreatedFromResId());

		page.findViewById(R.id.bt_dial).performClick();
		// With no coach phone stored yet, dialling starts no activity.
		assertNull(shadowOf(page).getNextStartedActivity());
		input(page, R.id.rl_coach_name, "王 教练");
		input(page, R.id.rl_coach_phone, "13800138000");
		assertEquals("王 教练", ((TextView) page.findViewById(R.id.tv_coach_name)).getText().toString());
		// Once a phone number is entered, dialling starts an ACTION_CALL whose data is a tel: URI
		// of that number.
		page.findViewById(R.id.bt_dial).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());

		// The about row starts an activity whose data URI is the download page.
		page.findViewById(R.id.tv_about_us).performClick();
		assertEquals("http://app.drivingquiz.example/v3/downb2.asp", shadowOf(page).getNextStartedActivity().getDataString());

		// Leaving the page sends the upload to /v3/setting.asp without waiting for it, hence
		// awaitLast. The query carries the coach name and phone, and the school choice split into
		// province, city and school.
		page.onBackPressed();
		assertTrue(page.isFinishing());
		Map<String, String> sent = awaitLast("/v3/setting.asp", 1);
		assertEquals("王 教练", sent.get("name"));
		assertEquals("13800138000", sent.get("mobile"));
		assertEquals("广东", sent.get("province"));
		assertEquals("深圳", sent.get("city"));
		assertEquals("鹏城驾驶学校", sent.get("school"));
	}
}
