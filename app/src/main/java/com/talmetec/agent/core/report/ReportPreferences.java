/*
 * An in-memory snapshot of upload bookkeeping: uid, the earliest next profile and event upload
 * times, and the device id and app version last recorded. The constructor reads them from the
 * "agent_report" preferences and needs AgentState.context to be set; setters, mark and reset
 * methods change only the fields until save() commits all five keys together.
 */
package com.talmetec.agent.core.report;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上送相关的本地配置：UID、下次上送时间、上次上送时的设备标识和版本号
 * 构造时从SharedPreferences读入内存，save()时写回
 */
final class ReportPreferences
{
	static final String PREFS_NAME = "agent_report";
	private static final String KEY_UID = "uid";
	private static final String KEY_NEXT_PROFILE = "next_profile_time";
	private static final String KEY_NEXT_EVENT = "next_event_time";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_APP_VERSION = "app_version";
	// Profile每天最多上送一次（设备或版本变化时除外）
	static final long PROFILE_INTERVAL = 24L * 60 * 60 * 1000;
	// 事件上送后30秒内的onPause不再上送事件，短时间内的页面切换合并到下一次
	static final long EVENT_INTERVAL = 30L * 1000;

	private final Context context;
	private int uid;
	private long nextProfileTime;
	private long nextEventTime;
	private String deviceId;
	private String appVersion;

	public ReportPreferences()
	{
		synchronized (AgentState.class)
		{
			this.context = AgentState.context;
		}
		// Throws instead of falling back, so an instance can only be made after
		// AgentState.start().
		if (context == null)
			throw new IllegalStateException("agent not started");
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The defaults fit a first run: next-times of 0 already lie in the past, and a stored null
		// compares unequal to any non-null current id or version.
		uid = sp.getInt(KEY_UID, 0);
		nextProfileTime = sp.getLong(KEY_NEXT_PROFILE, 0L);
		nextEventTime = sp.getLong(KEY_NEXT_EVENT, 0L);
		deviceId = sp.getString(KEY_DEVICE_ID, null);
		appVersion = sp.getString(KEY_APP_VERSION, null);
	}

	public int getUid()
	{
		return uid;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public long getNextProfileTime()
	{
		return nextProfileTime;
	}

	public long getNextEventTime()
	{
		return nextEventTime;
	}

	public void markProfileSent()
	{
		// For example, a profile sent at time T allows the next one at T + 86,400,000 ms.
		nextProfileTime = System.currentTimeMillis() + PROFILE_INTERVAL;
	}

	public void markEventsSent()
	{
		// For example, events sent at time T allow the next event upload at T + 30,000 ms.
		nextEventTime = System.currentTimeMillis() + EVENT_INTERVAL;
	}

	/**
	 * 当前设备标识与上次上送Profile时记录的不同
	 */
	public boolean hasDeviceChanged()
	{
		// same() treats two nulls as equal, so a device that had no ANDROID_ID before and still
		// has none counts as unchanged.
		return !same(deviceId, DeviceInfo.getDeviceIdentifier(context));
	}

	public void resetDeviceChange()
	{
		// Records the current value in memory only; like the mark methods, it reaches disk only
		// through save().
		deviceId = DeviceInfo.getDeviceIdentifier(context);
	}

	/**
	 * 当前应用版本号与上次上送Profile时记录的不同
	 */
	public boolean hasVersionChanged()
	{
		return !same(appVersion, DeviceInfo.getAppVersion());
	}

	public void resetVersionChange()
	{
		appVersion = DeviceInfo.getAppVersion();
	}

	/**
	 * 写回SharedPreferences
	 */
	public boolean save()
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putInt(KEY_UID, uid);
		editor.putLong(KEY_NEXT_PROFILE, nextProfileTime);
		editor.putLong(KEY_NEXT_EVENT, nextEventTime);
		// A null id or version given to putString removes the key, which reads back as null in the
		// constructor.
		editor.putString(KEY_DEVICE_ID, deviceId);
		editor.putString(KEY_APP_VERSION, appVersion);
		// Returns commit's result; on false the fields in memory are newer than what is stored.
		return editor.commit();
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
