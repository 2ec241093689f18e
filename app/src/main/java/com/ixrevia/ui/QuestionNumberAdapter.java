/*
 * Builds the question-number buttons for a QuestionStatusPopup, one TextView per item in the
 * popup's list. Each button is coloured by the stored user answer and uses the popup as its click
 * listener, with its 1-based number as the tag.
 */
package com.ixrevia.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrevia.db.Question;
import com.ixrevia.util.AppUtils;
import com.lweht.zuvgfojszks.R;

public class QuestionNumberAdapter extends BaseAdapter {
	
	final QuestionStatusPopup popup;
	
	public QuestionNumberAdapter(QuestionStatusPopup popup) {
		this.popup = popup;
	}

	@Override
	public int getCount() {
		return popup.items.size();
	}

	@Override
	public Object getItem(int position) {
		return popup.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView btn = new TextView(popup.context);
		int num = position + 1;
		btn.setText("" + num);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(22);
		btn.setHeight(AppUtils.dpToPx(45));
		btn.setBackgroundResource(R.drawable.btn_default);
		
		Question item = (Question) popup.items.get(position);
		String yourAnswer = item.userAnswer;
		// In correct mode a non-empty answer turns green when it equals the normalized answer key
		// and red otherwise, while an empty answer keeps the default background. Outside correct
		// mode any non-empty answer shows only as selected.
		String correctAnswer = Question.normalizeAnswer(item.answerKey);
		
		if (popup.correct) {
			if (yourAnswer.length() > 0) {
				if (yourAnswer.equals(correctAnswer)) {
					btn.setBackgroundResource(R.drawable.btn_green);
				} else {
					btn.setBackgroundResource(R.drawable.btn_red);
				}
			}
		} else {
			if (yourAnswer.length() > 0) {
				btn.setBackgroundResource(R.drawable.btn_selected);
			}
		}
		
		btn.setTextColor(AppUtils.getColor(R.color.white));
		btn.setOnClickListener(popup);
		btn.setTag(num);
		return btn;
	}

}
