package com.ixrevia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevia.ui.Homepage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stub.AppServer;
import stub.Collector;

/**
 * The README's start command (not part of the test run): the host's part of a launch, with the
 * app server and collector stand-ins running. Robolectric creates App from the manifest; the
 * launcher intent then starts Homepage. Prints the texts shown on screen, writes a screenshot of
 * the decor view to app/target/homepage.png, then leaves with Back and prints the usage report
 * that reached the collector.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start();
		Collector collector = Collector.start();
		Intent launch = App.appContext.getPackageManager()
				.getLaunchIntentForPackage(App.appContext.getPackageName());
		ActivityController<Homepage> controller = Robolectric.buildActivity(Homepage.class, launch).setup();
		Homepage page = controller.get();
		// Runs the queued main-looper tasks so the layout is measured and drawn before its texts
		// are read and the screenshot is taken.
		ShadowLooper.idleMainLooper();
		View decor = page.getWindow().getDecorView();
		printTexts(decor);
		// The decor size comes from the Robolectric display. NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Override the path with -Dscreenshot. The default is relative to the working directory.
		String file = System.getProperty("screenshot", "target/homepage.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);

		page.onBackPressed();
		// Pause, stop and destroy run only for a finished activity, which follows the sequence
		// after Back.
		if (page.isFinishing()) {
			controller.pause().stop().destroy();
		}
		// Polls at most 100 times 50 ms, about 5 s, because the report arrives from another
		// thread. If none came, an empty list is printed.
		for (int i = 0; i < 100 && collector.reports().isEmpty(); i++) {
			Thread.sleep(50);
		}
		System.out.println("collector received: " + collector.reports());
		server.stop();
		collector.stop();
	}

	private static void printTexts(View v) {
		// Hidden or gone views and all their children are skipped, so only visible texts print.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
