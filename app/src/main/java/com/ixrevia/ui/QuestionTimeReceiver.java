/*
 * Receiver on the question page for two local broadcasts. action_time rewrites the title with the
 * remaining time and submits the test at zero. action_next moves the pager to the requested
 * position.
 */
package com.ixrevia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lweht.zuvgfojszks.R;
import com.ixrevia.util.AppUtils;

class QuestionTimeReceiver extends BroadcastReceiver {

	final QuestionPage page;

	QuestionTimeReceiver(QuestionPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("action_time")) {
			// 更新剩余时间
			int time_left = intent.getIntExtra("time_left", 0);
			// Seconds are split into zero-padded minutes and seconds, so 125 gives "02 : 05".
			// Times of 100 minutes or more show three minute digits.
			int second = time_left % 60;
			int min = time_left / 60;

			String min_str = "" + min;
			if (min < 10)
				min_str = "0" + min_str;
			String sec_str = "" + second;
			if (second < 10)
				sec_str = "0" + sec_str;

			String time_str = "" + min_str + " : " + sec_str;

			StringBuilder title_sb = new StringBuilder();
			title_sb.append(AppUtils.getString(R.string.simulate_test));
			title_sb.append(" ").append(time_str);
			String title = title_sb.toString();
			page.setTitleText(title);

			// 自动交卷
			if (time_left == 0) {
				page.submitTest();
			}
		} else if ("action_next".equals(action)) {
			// 切换到目标题目
			int pos = page.pager.getCurrentItem();
			// A missing extra defaults to the current position, which the check below treats as no
			// move.
			int targetPos = intent.getIntExtra("target_pos", pos);

			if (pos != targetPos) {
				page.pager.setCurrentItem(targetPos, true);
			}
		}
	}
}
