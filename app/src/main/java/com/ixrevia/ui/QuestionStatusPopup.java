/*
 * Full-screen popup holding a grid and a colour legend, built once in the constructor from the
 * question_status layout. Callers chain setItems, setCorrect and setSelection, then call showAt to
 * centre it over a view. setItems hands the popup itself to a new QuestionNumberAdapter.
 * setCorrect switches the legend between three states and two. Any click dismisses the popup, and
 * a click on a TextView reports its tagged position to the listener first.
 */
package com.ixrevia.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lweht.zuvgfojszks.R;

import java.util.List;

/**
 * 题目状态
 */
public class QuestionStatusPopup extends PopupWindow implements View.OnClickListener {
	private SelectionListener listener;
	Context context;

	/**
	 * true : 答对题数\答错题数\未答题数
	 * <p>
	 * false: 已答题\未答题
	 * </p>
	 */
	boolean correct;

	List items;
	private View contentView;
	private LayoutInflater inflater;
	private GridView gridView;
	private TextView color2Text;
	private TextView color2InfoText;
	private RelativeLayout color3Layout;

	public QuestionStatusPopup(Context context) {
		super(context);
		this.context = context;
		correct = true;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		contentView = inflater.inflate(R.layout.question_status, null, false);
		gridView = (GridView) contentView.findViewById(R.id.gv_status);
		color2Text = (TextView) contentView.findViewById(R.id.tv_color2);
		color2InfoText = (TextView) contentView.findViewById(R.id.tv_color2_info);
		color3Layout = (RelativeLayout) contentView.findViewById(R.id.rl_color3);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// The popup takes the full display size in pixels, so a 1080x1920 display gives a
		// 1080x1920 window.
		int screenWidth = outMetrics.widthPixels;
		int screenHeight = outMetrics.heightPixels;

		this.setWidth(screenWidth);
		this.setHeight(screenHeight);
		// It is focusable and outside-touchable, so touches outside it and key events go to the
		// popup instead of the page below.
		this.setOutsideTouchable(true);
		this.setFocusable(true);

		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_status));
		setContentView(contentView);

		contentView.setOnClickListener(this);
	}

	public QuestionStatusPopup setSelection(int position) {
		gridView.setSelection(position);
		return this;
	}

	public QuestionStatusPopup setListener(SelectionListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * A new adapter is built on each call, so the grid shows nothing until items are set.
	 */
	public QuestionStatusPopup setItems(List items) {
		this.items = items;
		QuestionNumberAdapter adapter = new QuestionNumberAdapter(this);
		gridView.setAdapter(adapter);
		return this;
	}

	/**
	 * True shows the third legend row and labels colour 2 as right, in green. False hides that row
	 * and labels colour 2 as answered.
	 */
	public QuestionStatusPopup setCorrect(boolean correct) {
		this.correct = correct;

		if (correct) {
			color3Layout.setVisibility(View.VISIBLE);
			color2InfoText.setText(R.string.right);
			color2Text.setBackgroundResource(R.drawable.btn_green);
		} else {
			color3Layout.setVisibility(View.GONE);
			color2InfoText.setText(R.string.anwsered);
			color2Text.setBackgroundResource(R.drawable.btn_selected);
		}

		return this;
	}

	public void showAt(View v) {
		showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// A clicked TextView must carry an Integer position as its tag, or the cast fails. Other
		// views, such as the content background, only dismiss.
		if (v instanceof TextView) {
			int pos = (Integer) v.getTag();
			if (listener != null) {
				listener.onSelected(this, pos);
			}
		}

		dismiss();
	}
}
