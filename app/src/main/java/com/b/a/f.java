package com.b.a;

import android.content.Context;

import com.talmetec.agent.core.report.EventRecorder;

/**
 * 统计模块的会话入口（应用在onPause/onResume中以此混淆名调用）
 */
public class f
{
	// onPause：结束会话并上送
	public static void a(Context c)
	{
		EventRecorder.onPause(c);
	}

	// onResume：开始会话
	public static void b(Context c)
	{
		EventRecorder.onResume(c);
	}
}
