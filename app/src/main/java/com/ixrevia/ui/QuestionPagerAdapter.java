/*
 * Pager adapter that builds one QuestionDetail page per entry in the question page's list and
 * removes it when the pager discards it. Because getItemPosition returns POSITION_NONE, every page
 * is rebuilt on notifyDataSetChanged. The page last made primary is kept as the current view.
 */
package com.ixrevia.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lweht.zuvgfojszks.R;
import com.ixrevia.db.Question;
import com.ixrevia.util.Logger;

class QuestionPagerAdapter extends PagerAdapter {

	final QuestionPage page;

	private Context context;
	private View currentView;

	public QuestionPagerAdapter(QuestionPage page, Context ctx) {
		this.page = page;
		this.context = ctx;
	}

	public View getCurrentView() {
		return currentView;
	}

	public Question getQuestionAt(int pos) {
		return (Question) page.questions.get(pos);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		Logger.debug("QuestionPageQuestion", "destroyItem " + position);
		if (object instanceof QuestionDetail) {
			QuestionDetail child = (QuestionDetail) object;
			ViewPager pager = (ViewPager) container;
			pager.removeView(child);
		}
	}

	@Override
	public int getCount() {
		return page.questions.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		Logger.debug("QuestionPageQuestion", "instantiateItem " + position);
		LayoutInflater inflater = LayoutInflater.from(context);
		QuestionDetail detail = (QuestionDetail) inflater.inflate(R.layout.question_detail, null,
				false);

		// The pending answer is read and then cleared, so it is replayed only on this
		// instantiation; a later rebuild of the same position sees an empty string. It must not be
		// null, since its length is checked.
		Question question = (Question) page.questions.get(position);
		String pending = question.pendingAnswer;
		detail.setTag(position); // 设置位置信息
		// In the test modes (submitMode) pages are read-only and no statistics are shown.
		detail.setReadOnly((page.submitMode)); // 提交状态只读取
		question.pendingAnswer = "";
		detail.setQuestion(question);
		if (pending.length() > 0) {
			detail.submitAnswer(pending, true);
			if (!page.submitMode) {
				page.showStatistics(detail);
			}
		}
		detail.setListener(page);

		ViewPager pager = (ViewPager) container;
		// Added at index 0. isViewFromObject matches pages by identity, so the child order does
		// not matter.
		pager.addView(detail, 0);

		return detail;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 记录当前显示的题目
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		currentView = (View) object;
	}
}
