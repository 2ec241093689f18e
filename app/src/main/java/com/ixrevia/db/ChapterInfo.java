package com.ixrevia.db;

/**
 * 科目数据结构
 */
public class ChapterInfo
{
	/** 科目id */
	public int id = 0;
	/** 科目名，如"科目一" */
	public String name = "";
	/** 简介 */
	public String intro = "";
	/** 考试类型，见QuestionDbHelper.loadRandomQuestions */
	public int examType = 0;
	/** 车型id列表，如"1,2" */
	public String carpassIds = "";
}
