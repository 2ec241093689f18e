/*
 * Keeps finished events as one JSON array string in the private "agent_events" preferences, and
 * the in-progress session in a volatile field. Each call loads, changes and writes back the whole
 * array; the methods synchronize on the class, so an add and a clear from different threads run
 * one after the other.
 */
package com.talmetec.agent.core.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已结束事件的本地存储（SharedPreferences中的JSON数组字符串）
 * 以及当前（进行中的）会话事件
 */
final class EventStore
{
	static final String PREFS_NAME = "agent_events";
	private static final String KEY_EVENTS = "events";

	// 当前会话事件（onResume创建，onPause结束）
	static volatile JSONObject currentEvent;

	private EventStore()
	{
	}

	/**
	 * 追加一个已结束的事件
	 */
	static synchronized void add(Context c, JSONObject event)
	{
		JSONArray events = load(c);
		events.put(event);
		store(c, events);
	}

	/**
	 * 取出全部已存事件，没有时返回null
	 */
	static synchronized JSONArray getEvents()
	{
		Context c = AgentState.context;
		if (c == null)
			return null;
		JSONArray events = load(c);
		// An empty store returns null, the same as when the agent has no context.
		if (events.length() == 0)
			return null;
		return events;
	}

	/**
	 * 上送成功后删除已存事件
	 */
	static synchronized void clearEvents()
	{
		Context c = AgentState.context;
		if (c == null)
			return;
		store(c, new JSONArray());
	}

	private static JSONArray load(Context c)
	{
		String json = prefs(c).getString(KEY_EVENTS, null);
		if (json == null)
			return new JSONArray();
		try
		{
			return new JSONArray(json);
		} catch (JSONException e)
		{
			// A damaged string is read as empty, and the next store overwrites it, so those events
			// are lost.
			Log.d("CNZZ", "Stored events damaged, dropped");
			return new JSONArray();
		}
	}

	private static void store(Context c, JSONArray events)
	{
		SharedPreferences.Editor editor = prefs(c).edit();
		if (events.length() == 0)
			editor.remove(KEY_EVENTS);
		else
			editor.putString(KEY_EVENTS, events.toString());
		// commit writes synchronously, so add does disk I/O on its caller's thread, including the
		// thread that calls onPause.
		editor.commit();
	}

	private static SharedPreferences prefs(Context c)
	{
		// Going through the application context means any Context passed in reaches the same file.
		return c.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
