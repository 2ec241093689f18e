/*
 * Drives the update flow of the Settings page against a fresh AppServer for each test. A manual
 * check asks /v3/notify.asp; accepting the download dialog fetches /v3/update.zip with progress;
 * accepting the unpack dialog installs the package and relaunches Homepage. Further tests cover a
 * withdrawn package, a package with no database, and cancelling a download. Results arrive
 * asynchronously and are handled on the main looper, so the tests alternate sleeps with looper
 * idling.
 */
package com.ixrevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ixrevia.App;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.util.AppUtils;
import com.lweht.zuvgfojszks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * A new server per test keeps one test's withdrawPackage from affecting the others.
	 */
	private AppServer server;
	private Settings page;

	@Before
	public void start() throws Exception {
		server = AppServer.start();
		page = Robolectric.buildActivity(Settings.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Runs the main looper until a dialog other than the given one shows (or 10 s pass). */
	private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog must differ from previous and be showing, because the latest dialog stays
			// the previous one until a new dialog is created.
			if (d != null && d != previous && d.isShowing()) {
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * The download message shows only when notify reports that the package's version differs from
	 * the app's.
	 */
	private AlertDialog checkAndAcceptDownload() throws InterruptedException {
		page.findViewById(R.id.bt_check_update).performClick();
		AlertDialog found = awaitDialog(null);
		assertEquals(App.appContext.getString(R.string.download_message), shadowOf(found).getMessage().toString());
		found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return found;
	}

	@Test
	public void downloadUnpackAndRelaunch() throws Exception {
		AlertDialog found = checkAndAcceptDownload();
		// The unpack dialog appears only after the whole package has arrived, by which point the
		// status text reads 100%.
		AlertDialog unpack = awaitDialog(found);
		assertEquals(App.appContext.getString(R.string.update_message), shadowOf(unpack).getMessage().toString());
		assertTrue(((TextView) page.findViewById(R.id.tv_update_status)).getText().toString().contains("100%"));
		unpack.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Accepting the unpack ends in a relaunch of Homepage, polled for because the unpack
		// finishes asynchronously.
		Intent relaunch = null;
		for (int i = 0; i < 200 && relaunch == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			relaunch = shadowOf(page).getNextStartedActivity();
		}
		assertEquals(Homepage.class.getName(), relaunch.getComponent().getClassName());
		QuestionDbHelper bank = new QuestionDbHelper(App.appContext);
		// The bank now holds the package's data: config version 2 and 11 questions for program 1,
		// where it had version 1 and 10 questions before.
		assertEquals("2", bank.loadConfig().version);
		assertEquals(11, bank.countQuestions("1"));
		// The expected image name is the MD5 of a fixed seed joined with the sum shown, plus .jpg,
		// and the file must exist under file/ in the app's files folder.
		String image = AppUtils.md5("jzs18#$F2" + (18 + 20120501)) + ".jpg";
		assertTrue(new File(App.appContext.getFilesDir(), "file/" + image).exists());

		// nothing newer now: a check by hand says so
		page.findViewById(R.id.bt_check_update).performClick();
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The versions now match, so notify reports no update and the page shows a toast instead
		// of a dialog.
		assertEquals(App.appContext.getString(R.string.already_update), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadEndsTheDownloadAndKeepsTheBank() throws Exception {
		// With the package's context removed, the download request gets a 404.
		server.withdrawPackage();
		// The one-element array lets the anonymous receiver hand back its result. Null means no
		// broadcast yet, and the extra defaults to true, so only an explicit false counts as a
		// failure.
		final Boolean[] status = new Boolean[1];
		LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				status[0] = intent.getBooleanExtra("download_status", true);
			}
		}, new IntentFilter("download_status"));
		AlertDialog found = checkAndAcceptDownload();
		for (int i = 0; i < 200 && status[0] == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Boolean.FALSE, status[0]);
		assertFalse(App.downloading);
		// After the failure no dialog follows the download offer, the flag is cleared, and the
		// bank keeps version 1.
		assertEquals(found, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1", new QuestionDbHelper(App.appContext).loadConfig().version);
	}

	@Test
	public void packageWithoutBankKeepsTheOldOne() throws Exception {
		// Writes a package straight to the download location, holding one image and no database,
		// so no network is involved.
		File zip = new File(Environment.getExternalStorageDirectory(), "ixrevia/update.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("file/a.jpg"));
			out.write(1);
			out.closeEntry();
		}
		// Calling the finish callback directly shows the unpack dialog, and accepting it starts
		// the unpack.
		page.onDownloadFinished();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Polls until the page's dialog stops showing. An unpack of a package without a bank must
		// close that dialog, relaunch nothing, and leave version 1 with its 10 questions.
		for (int i = 0; i < 200 && ((AlertDialog) page.dialog).isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(((AlertDialog) page.dialog).isShowing());
		assertNull(shadowOf(page).getNextStartedActivity());
		QuestionDbHelper bank = new QuestionDbHelper(App.appContext);
		assertEquals("1", bank.loadConfig().version);
		assertEquals(10, bank.countQuestions("1"));
	}

	@Test
	public void cancelStopsTheDownloadAndRemovesItsFiles() throws Exception {
		App.downloadUpdate(); // as the download dialog's button does
		page.findViewById(R.id.tv_cancel).performClick(); // before the download has its request
		assertEquals(App.appContext.getString(R.string.download_canceled), ShadowToast.getTextOfLatestToast());
		// The sleep and idle let the cancelled download settle and post its results before the
		// real check, and the toast is reset so the later assertion sees a fresh one.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		ShadowToast.reset();

		checkAndAcceptDownload();
		View progress = page.findViewById(R.id.rl_progress);
		// The progress area turning visible marks a download in progress before cancel is clicked
		// again.
		for (int i = 0; i < 200 && progress.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(App.downloading);
		page.findViewById(R.id.tv_cancel).performClick();
		assertEquals(App.appContext.getString(R.string.download_canceled), ShadowToast.getTextOfLatestToast());
		// Cancelling brings back the check button.
		assertEquals(View.VISIBLE, page.findViewById(R.id.bt_check_update).getVisibility());
		Thread.sleep(500);
		// Half a second after the cancel, the download folder on external storage is gone and the
		// downloading flag is cleared.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ixrevia").exists());
		assertFalse(App.downloading);
	}
}
