/*
 * Static helpers that collect app and device facts for reports: key and channel from AgentState,
 * version name from the package manager, the default time zone's hour offset, the active network
 * type, ANDROID_ID, and a JSON profile that combines most of them. Most lookups return "" or null
 * on failure rather than throw; a null Context passed to getNetworkType or getProfile still
 * throws.
 */
package com.talmetec.agent.core.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用与设备信息
 */
final class DeviceInfo
{
	private DeviceInfo()
	{
	}

	static String getAppKey()
	{
		return AgentState.appKey;
	}

	static String getChannelId()
	{
		return AgentState.channelId;
	}

	/**
	 * 应用版本名（versionName），取不到时为""
	 */
	static String getAppVersion()
	{
		// Uses AgentState's context rather than a parameter, so the result is "" until start() has
		// run.
		Context c = AgentState.context;
		if (c == null)
			return "";
		try
		{
			PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			return info.versionName != null ? info.versionName : "";
		} catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * 默认时区当前相对UTC的小时数（含夏令时，半小时时区取整）
	 */
	static Integer getTimeZone(Context context)
	{
		TimeZone tz = TimeZone.getDefault();
		if (tz == null)
			return null;
		// getOffset includes daylight saving at the current instant, and integer division
		// truncates toward zero: +5:30 gives 5 and -3:30 gives -3.
		return Integer.valueOf(tz.getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
	}

	/**
	 * 当前联网方式："wifi"、"mobile"或其它类型名（小写）；未联网时为null
	 */
	static String getNetworkType(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// No active network, or one that is not connected, counts as offline.
			if (info == null || !info.isConnected())
				return null;
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return "wifi";
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				return "mobile";
			String name = info.getTypeName();
			// Locale.US keeps the lower-casing independent of the device language, so "ETHERNET"
			// becomes "ethernet"; a null name falls back to the numeric type.
			return name != null ? name.toLowerCase(Locale.US) : String.valueOf(info.getType());
		} catch (SecurityException e)
		{
			Log.d("CNZZ", "Don't have permission to read network state!");
			return null;
		}
	}

	/**
	 * 设备标识（ANDROID_ID），取不到时为null
	 */
	static String getDeviceIdentifier(Context context)
	{
		if (context == null)
			return null;
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// An empty id is treated the same as a missing one.
		if (id == null || id.length() == 0)
			return null;
		return id;
	}

	/**
	 * 设备信息（JSON字符串）
	 */
	static String getProfile(Context context)
	{
		try
		{
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			JSONObject profile = new JSONObject();
			profile.put("model", Build.MODEL);
			profile.put("manufacturer", Build.MANUFACTURER);
			profile.put("os", Build.VERSION.RELEASE);
			profile.put("sdk", Build.VERSION.SDK_INT);
			// Width then height in pixels, for example "1080x1920".
			profile.put("resolution", dm.widthPixels + "x" + dm.heightPixels);
			profile.put("density", dm.densityDpi);
			profile.put("locale", Locale.getDefault().toString());
			// org.json's put with a null value removes the key, so a missing device id or network
			// type leaves that field out instead of writing null.
			profile.put("deviceid", getDeviceIdentifier(context));
			profile.put("package", context.getPackageName());
			profile.put("appver", getAppVersion());
			profile.put("network", getNetworkType(context));
			return profile.toString();
		} catch (JSONException e)
		{
			Log.d("CNZZ", "Fail to build profile!");
			return null;
		}
	}
}
