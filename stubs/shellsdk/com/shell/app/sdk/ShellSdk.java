package com.shell.app.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the outside shell/ad SDK that Homepage calls: it keeps the context it is
 * given and lets Back leave the screen.
 */
public class ShellSdk {
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static void onBackPressed(Activity activity) {
		activity.finish();
	}
}
