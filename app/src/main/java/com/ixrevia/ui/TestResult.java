/*
 * Shows the outcome of a finished test from intent extras: the score line with its pass or fail
 * tip, the score colour, and a detail line with the total, answered, unanswered and correct counts
 * and the elapsed time. The wrongs extra is kept so that the show-wrongs button can reopen
 * QuestionPage in mode 8 with it.
 */
package com.ixrevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrevia.util.AppUtils;
import com.ixrevia.util.DateFormatter;
import com.lweht.zuvgfojszks.R;

public class TestResult extends BaseActivity implements View.OnClickListener {
	
	private TextView tvScore;
	private TextView tvInfo;
	private Button btnShowWrongs;
	private String wrongs;
	private TextView tvTips;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.equals(btnShowWrongs)) {
			Intent intent = new Intent();
			intent.setClass(this, QuestionPage.class);
			// The string is passed on as received, and it is null if the extra was absent.
			intent.putExtra("wrongs", wrongs);
			intent.putExtra("mode", 8);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_result);
		setTitle(R.string.current_test_result);
		
		tvScore = (TextView) findViewById(R.id.tv_score);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		
		btnShowWrongs = (Button) findViewById(R.id.bt_show_wrongs);
		btnShowWrongs.setOnClickListener(this);
		
		int score = getIntent().getIntExtra("score", 0);
		// Elapsed time defaults to 0 when absent and is formatted below with DateFormatter's
		// pattern.
		long time = getIntent().getLongExtra("elapse", 0);
		wrongs = getIntent().getStringExtra("wrongs");
		int totalCount = getIntent().getIntExtra("total", 0);
		int attempts = getIntent().getIntExtra("selected", 0);
		// Unanswered is derived: with a total of 100 and 95 answered, missed is 5.
		int missed = totalCount - attempts;
		int correctCount = getIntent().getIntExtra("rightCount", 0);
		// An absent type defaults to 1, the percentage form.
		int type = getIntent().getIntExtra("type", 1);
		
		// Type 1 shows the score as a percentage and passes only at 100. Any other type passes
		// at 90 or more.
		if (type == 1) {
			String scoreStr = getResources().getString(R.string.fast_result, score + "%");
			tvScore.setText(scoreStr);
			// For example, a score of 95 under type 1 shows 95% in green but still gives the
			// failed tip.
			if (score == 100) {
				tvTips.setText(R.string.fast_succeed);
			} else {
				tvTips.setText(R.string.fast_failed);
			}
		} else {
			String scoreStr = getResources().getString(R.string.simu_result, score);
			tvScore.setText(scoreStr);
			if (score >= 90) {
				tvTips.setText(R.string.simu_succeed);
			} else {
				tvTips.setText(R.string.simu_failed);
			}
		}
		
		// The colour threshold is 90 or more, the same as the mock exam's pass mark.
		if (score >= 90) {
			tvScore.setTextColor(AppUtils.getColor(R.color.green));
		} else {
			tvScore.setTextColor(AppUtils.getColor(R.color.red));
		}
		
		String timeStr = DateFormatter.format(time, "mm分ss秒");
		// The five values fill the detail string's placeholders in this order.
		String info = getResources().getString(R.string.simu_score_detail, totalCount, attempts, missed, correctCount, timeStr);
		tvInfo.setText(info);
	}

}
