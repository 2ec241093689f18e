/*
 * Small static helpers that read from App.appContext for unit conversion, resources, hashing,
 * intents, thread checks and device queries.
 */
package com.ixrevia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixrevia.App;

import java.security.MessageDigest;

public class AppUtils {
	public static int dpToPx(float dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)App.appContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: density 1.5
        // and 3 dp give 4.5 + 0.5 = 5.
        return (int) (metrics.density * dp + 0.5f);
	}
	
	public static int getColor(int resourceId) {
		return App.appContext.getResources().getColor(resourceId);
	}
	
	public static String md5(String val) {
		String rtn = "";
		// Null or empty input returns an empty string, as does a missing MD5 provider below.
		if (val == null || val.length() == 0) return rtn;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return rtn;
		}
		char[] chars = val.toCharArray();
		byte[] bytes = new byte[chars.length];
		// Each char is cast to a byte and keeps only its low 8 bits, so the hash matches the
		// text's bytes only for characters up to 255.
		for (int i = 0; i < chars.length; i++) bytes[i] = (byte) chars[i];
		byte[] digest = md.digest(bytes);
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			int tmp = digest[i] & 0xff;
			// Pads each byte to two digits, so 0x0a gives "0a" and the 16-byte digest always
			// yields 32 lowercase hex characters.
			if (tmp < 16) hex.append("0");
			hex.append(Integer.toHexString(tmp));
		}
		rtn = hex.toString();
		return rtn;
	}

	public static void openUrl(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		context.startActivity(intent);
	}
	
	public static boolean isMainThread() {
		Thread uiThread = Looper.getMainLooper().getThread();
		if (uiThread == Thread.currentThread()) return true;
		return false;
	}
	
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager)App.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static String getString(int resourceId) {
		return App.appContext.getResources().getString(resourceId);
	}
}
