/*
 * Holds the settings loadConfig reads from the config table's first row; fields keep their empty
 * defaults when that table is empty.
 */
package com.ixrevia.db;

/**
 * App配置数据结构
 */
public class AppConfig
{
	/** 软件标题 */
	public String title = "";
	/** 软件版本 */
	public String version = "";
	/** 自动下一题 */
	public boolean autoNext = false;
	/** 数据类型 */
	public String dataType = "";
	
    @Override
    public String toString()
    {
        return "[title] " + title + " [version] " + version + " [autonext] " + autoNext + " [datatype] " + dataType;
    }
}
