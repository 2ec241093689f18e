/*
 * Holds one exam question with its options, its answer key, the user's answer and the
 * first-attempt state; normalizeAnswer turns the digit-coded key into option letters.
 */
package com.ixrevia.db;

/**
 * 题目数据结构
 */
public class Question
{
	/** 题目id */
	public int id = 0;
	/** 题干 */
	public String content = "";
	/** 正确答案，各位数字为正确选项：1 = A .. 4 = D，如134即"ACD" */
	public int answerKey = 0;
	/** 图片类型（jpg、gif），无图片时为空 */
	public String imageType = "";
	/** 0: 判断题 1: 单选题 2: 多选题 */
	public int type = 0;
	public String optionA = "";
	public String optionB = "";
	public String optionC = "";
	public String optionD = "";
	public int carpassid = 0;
	public int selectid = 0;
	public int chapterid = 0;
	/** 详细解释的id，大于0时有详细解释链接 */
	public int explainId = 0;
	public String explanation = "";
	/** 用户答案，如"AC"，未作答时为空 */
	public String userAnswer = "";
	/** 待回放的答案，新页面显示时使用一次 */
	public String pendingAnswer = "";
	/** -1: 未作答 1: 首次答对 0: 首次答错 */
	public int answerState = -1;

	/**
	 * 把数字答案转换成按A到D排列的字母，如134转换成"ACD"
	 */
	public static String normalizeAnswer(int answer)
	{
		String digits = String.valueOf(answer);
		String letters = "";
		for (int i = 1; i <= 4; i++)
		{
			// The loop runs over letters, not digits, so the result is always in A-to-D order and
			// a repeated digit gives one letter: 31 gives "AC", and the digits 0 and 5 to 9 are
			// dropped.
			if (digits.indexOf('0' + i) >= 0)
			{
				letters += (char) ('A' + i - 1);
			}
		}
		return letters;
	}
}
