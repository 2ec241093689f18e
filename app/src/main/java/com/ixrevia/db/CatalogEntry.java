/*
 * One catalog table row, filled by loadSelectCatalogs and loadChapterCatalogs; neither of them
 * sets selected, so it starts false.
 */
package com.ixrevia.db;

/**
 * 目录数据结构
 */
public class CatalogEntry
{
    public CatalogEntry()
    {
        
    }
    
	/** id  */
	public int id = 0;
	/** 目录类型，比如"select"  */
	public String type = "";
	/** 目录名  */
	public String name = "";
	/** 目录排序，用于显示  */
	public int rank = 0;
	/** 选中状态  */
	public boolean selected = false;
    @Override
    public String toString()
    {
        return "[id] " + id + " [type] " + type + " [name] " + name + " [rank] " + rank;
    }
}
