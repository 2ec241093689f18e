/*
 * Tests for the feedback screen, reached the way a user reaches it: a stored open count of 4 makes
 * Homepage's next launch show the feedback request. The request's positive button starts FeedBack,
 * which is then built from that intent. One test posts text to a local stub server, checks what
 * arrived and follows the thanks dialog back; the other checks that the close button finishes the
 * page.
 */
package com.ixrevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ixrevia.App;
import com.lweht.zuvgfojszks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	/** Homepage's fifth launch asks for feedback; its button opens FeedBack. */
	private static FeedBack openFromFifthLaunch() {
		// The same "settings" preferences Homepage reads at launch.
		SharedPreferences prefs = App.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// first_launch false skips the first-launch screen; openCount 4 makes the launch below the
		// fifth.
		prefs.edit().putBoolean("first_launch", false).putInt("openCount", 4).commit();
		Homepage home = Robolectric.buildActivity(Homepage.class).setup().get();
		// the first dialog shown; an update prompt may follow it
		AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(App.appContext.getString(R.string.notifyInfo), shadowOf(ask).getMessage().toString());
		// The positive button should start FeedBack, so its intent is taken from Homepage's queue
		// of started activities.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(FeedBack.class, intent).setup().get();
	}

	@Test
	public void submittedTextReachesTheServerThenThanksLeadBack() throws Exception {
		// Started before the page opens and stopped in finally, so a failing assert does not leave
		// it running.
		AppServer server = AppServer.start();
		try {
			FeedBack page = openFromFifthLaunch();
			((EditText) page.findViewById(R.id.et_feedback)).setText("题目 很好");
			page.findViewById(R.id.bt_submit).performClick();
			// The text was typed with a space, but the request's content field must arrive without
			// it.
			assertEquals("题目很好", server.received("/v3/feedback.asp").get(0).get("content"));
			AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(App.appContext.getString(R.string.feedback_ok), shadowOf(thanks).getMessage().toString());
			thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work queued by the thanks button before checking that the page is
			// finishing.
			ShadowLooper.idleMainLooper();
			assertTrue(page.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void closeLeaves() {
		FeedBack page = openFromFifthLaunch();
		page.findViewById(R.id.bt_close).performClick();
		assertTrue(page.isFinishing());
	}
}
