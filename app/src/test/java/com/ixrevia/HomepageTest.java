/*
 * Robolectric test of a first launch: it stores province and program in the "settings"
 * preferences, starts Homepage from the launcher intent, then checks that the question database
 * file was written, the settings and quick-test labels, that Settings is the next activity
 * started, and that Back finishes the page.
 */
package com.ixrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixrevia.ui.Homepage;
import com.ixrevia.ui.Settings;
import com.lweht.zuvgfojszks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomepageTest {
	@Test
	public void launchCopiesQuestionBankShowsMenuAndBackLeaves() {
		// The labels asserted below depend on these two stored values, both 1 here.
		App.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("province", 1).putInt("program", 1).commit();
		Intent launch = App.appContext.getPackageManager()
				.getLaunchIntentForPackage(App.appContext.getPackageName());
		Homepage page = Robolectric.buildActivity(Homepage.class, launch).setup().get();

		// A non-zero length shows the launch wrote the database at the path getDatabasePath gives
		// for that name.
		assertTrue(new File(App.appContext.getDatabasePath("ixrevia2015.db").toString()).length() > 0);
		assertEquals("广东 科目四", ((TextView) page.findViewById(R.id.tv_settings)).getText().toString());
		assertEquals("快速测试", ((TextView) page.findViewById(R.id.tv_fast_test)).getText().toString());
		// the first launch opens Settings
		Intent next = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());
		page.onBackPressed();
		// isFinishing is true only after Back has called finish on the activity.
		assertTrue(page.isFinishing());
	}
}
