package com.a.a.a.a;

import android.content.Context;

import com.talmetec.agent.core.report.AgentState;

/**
 * 统计模块的启动入口（应用在onCreate中以此混淆名调用）
 */
public class a_2
{
	public static void a(Context c, String appKey, String channel)
	{
		AgentState.start(c, appKey, channel);
	}
}
