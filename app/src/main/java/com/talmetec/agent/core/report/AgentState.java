/*
 * Process-wide static state shared by the reporting classes: the application Context, AppKey and
 * channel set by start(), and flags for the one-time SENT_DATA event and for whether the current
 * session event is already stored.
 */
package com.talmetec.agent.core.report;

import android.content.Context;

/**
 * 统计模块的共享状态（进程内静态变量）
 * 读写时请在 synchronized (AgentState.class) 中进行
 */
public final class AgentState
{
	// 应用级Context（start时保存）
	public static volatile Context context;
	// 是否在第一次上送成功后记录一个SENT_DATA事件
	public static volatile boolean reportSendEvent;
	// SENT_DATA事件本进程内是否已记录
	public static volatile boolean sendEventReported;
	// 当前会话事件已存入EventStore，上送时不再追加
	public static volatile boolean skipCurrentEvent;
	// start时传入的AppKey和渠道号（DeviceInfo读取）
	static volatile String appKey;
	static volatile String channelId;

	private AgentState()
	{
	}

	/**
	 * 启动统计：保存应用级Context、AppKey和渠道号
	 * 同一进程内再次调用只更新AppKey和渠道号，不重置上送状态
	 */
	public static void start(Context c, String key, String channel)
	{
		Context app = c.getApplicationContext();
		synchronized (AgentState.class)
		{
			appKey = key;
			channelId = channel;
			// A null context marks the first start in this process; only then are the send flags
			// reset, and later calls only replace the key and the channel.
			if (context == null)
			{
				// 本进程第一次启动：第一次上送成功后记录一次SendDataEvent
				reportSendEvent = true;
				sendEventReported = false;
				skipCurrentEvent = false;
			}
			// Falls back to the given Context when getApplicationContext() returns null.
			context = app != null ? app : c;
		}
	}
}
