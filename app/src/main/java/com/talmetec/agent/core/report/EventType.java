package com.talmetec.agent.core.report;

/**
 * 事件类型（以name()写入事件JSON的"type"字段）
 */
public enum EventType
{
	// 一次Activity会话（onResume到onPause）
	SESSION,
	// 数据上送成功
	SENT_DATA
}
