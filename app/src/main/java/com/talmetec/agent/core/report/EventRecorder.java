/*
 * Builds event JSON objects and routes them: record() stores a finished event directly, onResume()
 * opens a session as EventStore.currentEvent without storing it, and onPause() closes that
 * session, stores it and starts an upload on a new thread. skipCurrentEvent tells the uploader
 * whether the current event is already in the store.
 */
package com.talmetec.agent.core.report;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录事件：会话（onResume/onPause）和其它事件
 * 事件格式：{"type":类型名,"name":名称,"time":开始时间(ms),"duration":时长(ms)}，
 * 会话事件另有"end":结束时间(ms)
 */
public final class EventRecorder
{
	private EventRecorder()
	{
	}

	/**
	 * 记录一个已结束的事件
	 */
	public static void record(Context context, EventType type, String name, long duration)
	{
		try
		{
			EventStore.add(context, newEvent(type, name, System.currentTimeMillis(), duration));
		} catch (JSONException e)
		{
			Log.d("CNZZ", "Fail to record event " + name);
		}
	}

	/**
	 * 开始会话：当前事件为一个新的会话事件，名称为Activity类名
	 */
	public static void onResume(Context context)
	{
		try
		{
			// 新会话尚未存入EventStore，上送时需要追加
			AgentState.skipCurrentEvent = false;
			EventStore.currentEvent = newEvent(EventType.SESSION, context.getClass().getName(),
					System.currentTimeMillis(), 0L);
		} catch (JSONException e)
		{
			Log.d("CNZZ", "Fail to start session");
		}
	}

	/**
	 * 结束会话：记录结束时间和时长并存入EventStore，然后在后台线程上送
	 */
	public static void onPause(Context context)
	{
		JSONObject open = EventStore.currentEvent;
		// The "end" check makes a second onPause without a new onResume skip the session, so it is
		// not stored twice; the upload thread still starts.
		if (open != null && !open.has("end"))
		{
			try
			{
				long end = System.currentTimeMillis();
				long start = open.getLong("time");
				// 复制一份再修改，避免与正在上送的线程共用同一个对象
				JSONObject closed = new JSONObject(open.toString());
				closed.put("end", end);
				// Clamped at 0, so a clock set back between resume and pause never gives a
				// negative duration.
				closed.put("duration", Math.max(0L, end - start));
				// 当前事件已在EventStore中，上送时不再追加
				AgentState.skipCurrentEvent = true;
				EventStore.currentEvent = closed;
				EventStore.add(context, closed);
			} catch (JSONException e)
			{
				Log.d("CNZZ", "Fail to end session");
			}
		}
		// Runs on every pause, even when there was no open session to close.
		new Thread(new Runnable()
		{
			public void run()
			{
				DataReporter.send(false);
			}
		}, "agent-report").start();
	}

	private static JSONObject newEvent(EventType type, String name, long time, long duration)
			throws JSONException
	{
		JSONObject event = new JSONObject();
		event.put("type", type.name());
		event.put("name", name);
		event.put("time", time);
		event.put("duration", duration);
		return event;
	}
}
