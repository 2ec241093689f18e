/*
 * Runs a question session in a swipeable pager. The integer "mode" intent extra chooses which
 * questions loadQuestions fetches, which buttons are visible, and whether the session is a timed
 * test or practice. Modes 0 and 4 set submitMode. In that case the page records a start time,
 * registers timeReceiver for "action_time" and "action_next" broadcasts, and ends in submitTest,
 * which writes per-question UserData and a ScoreRecord and then opens TestResult. Other modes are
 * practice: page changes and answers drive the counter, the favorite or wrong-list toggle,
 * explanations and the statistics line. The help toggle state lives in helpLayout's Boolean tag,
 * which onCreate sets before it is read.
 */
package com.ixrevia.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.ixrevia.App;
import com.ixrevia.db.Question;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.db.ScoreRecord;
import com.ixrevia.db.UserData;
import com.ixrevia.db.UserDbHelper;
import com.ixrevia.util.Logger;
import com.lweht.zuvgfojszks.R;

import java.util.LinkedList;
import java.util.List;

public class QuestionPage extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, SelectionListener, OnFinishListener {

	/**
	 * Holds Question objects. It is replaced on every reload, so read it again after each
	 * loadQuestions call rather than caching it.
	 */
	List questions;

	private QuestionDbHelper questionDao;
	private SharedPreferences settings;

	ViewPager pager;
	QuestionPagerAdapter adapter;


	/**
	 * Intent extra "mode", read once in onCreate; every branch below keys off it.
	 */
	private int mode;
	private CountdownThread countdownThread;
	private NextQuestionThread autoNextThread;

	// program == 0 p1, program == 1 p4
	private int program;
	private long startTime, endTime;

	private RelativeLayout prevLayout, nextLayout, infoLayout;
	private RelativeLayout helpLayout, starLayout;
	private TextView infoText, helpText;
	private TextView starText;
	private Button starButton;

	UserDbHelper recordDao;
	LocalBroadcastManager broadcastManager;

	/**
	 * True for modes 0 and 4 only, which are the submittable tests.
	 */
	boolean submitMode;
	
	private BroadcastReceiver timeReceiver = new QuestionTimeReceiver(this);


	/**
	 * Shows a 1-based position. Page 0 of 12 reads "1 / 12", and an empty list reads "0 / 0". The
	 * star area is refreshed only when posi is a valid page.
	 */
	void updateCounter(int posi) {
		int total = adapter.getCount();
		int index = total > 0 ? posi + 1 : 0;
		String info = index + " / " + total;
		infoText.setText(info);

		if(posi<total && posi>=0){
			Question q = adapter.getQuestionAt(posi);
			UserData rc = App.getItemById(q.id);

			// In modes 6 and 7 only the label changes, because onCreate already gave the button
			// the delete drawable.
			if (mode == 6) {
				starText.setText(R.string.remove_favorite);
			} else if (mode == 7) {
				starText.setText(R.string.remove_wrong);
			} else {
				if (rc != null && rc.favorite) {
					starText.setText(R.string.remove_favorite);
					starButton.setBackgroundResource(R.drawable.bt_unstar);
				} else {
						starText.setText(R.string.add_favorite);
						starButton.setBackgroundResource(R.drawable.bt_star);
				}
			}
		}
	}

	/**
	 * Counts answered, right and wrong questions for the statistics line. The percentage is the
	 * share of answered questions right at the first attempt (answerState > 0), using integer
	 * division: 3 of 4 gives "75%". The line stays empty when nothing is answered, which also
	 * avoids dividing by zero.
	 */
	void showStatistics(QuestionDetail detail) {
		int answerCount = 0, right = 0, firstTryRight = 0;
		String statsInfo = "";

		for (int i = 0; i < questions.size(); i++) {
			Question q = (Question) questions.get(i);
			if (q.userAnswer.length() > 0) {
				answerCount++;
				// A right answer compares the normalized key with the stored answer, while
				// firstTryRight depends only on answerState, so the two counts can differ.
				String rightAnswer = Question.normalizeAnswer(q.answerKey);
				if (rightAnswer.equals(q.userAnswer)) {
					right++;
				}
				if (q.answerState > 0) {
					firstTryRight++;
				}
			}
		}
		if (answerCount > 0) {
			String countsText = getResources().getString(
					R.string.question_statistics, answerCount, right,
					answerCount - right);
			String percentText = ((firstTryRight * 100) / answerCount) + "%";

			statsInfo = countsText + percentText;
		}

		detail.showStatistics(statsInfo);
	}

	final void loadQuestions() {

		boolean useUserData = true;
		questions = new LinkedList();
		Intent intent = getIntent();
		// Wraps the program's pass ids in parentheses. If getCarpassIds returns "1,2", this gives
		// "(1,2)". It depends on program, so onCreate must read program before calling this.
		String carpassIds = "("+App.getCarpassIds(program)+")";

		// Modes 0 and 4 return early and modes 1, 2, 3, 5, 6 and 7 clear useUserData, so stored
		// answers are replayed only for mode 8. An unsupported mode logs an error and leaves an
		// empty list.
		if (mode == 0) {
			questions = questionDao.loadRandomQuestionsByPass(carpassIds);
			return;
		} else if (mode == 1) {
			useUserData = false;
			questions = questionDao.loadQuestionsByPass(carpassIds);
		} else if (mode == 5) {
			useUserData = false;
			
			questions = questionDao.loadShuffledQuestionsByPass(carpassIds);
		} else if (mode == 2) {
			useUserData = false;
			int chapter = intent.getIntExtra("chapter", 0);
			// The chapter number is wrapped in the same parenthesised form, so chapter 3 becomes
			// "(3)".
			String chapSql = "("+chapter+")";
			questions = questionDao.loadChapterQuestions(chapSql, carpassIds);
		} else if (mode == 3) {
			useUserData = false;
			// "selects" is the parenthesised id list built by SelectList, and select_type is 1 for
			// sequential order and 0 for random.
			String whereSql = intent.getStringExtra("selects");
			int sType = intent.getIntExtra("select_type", 0);
			questions = questionDao.loadSelectQuestions(whereSql, carpassIds,
					sType);
		} else if (mode == 4) {
			questions = questionDao.loadRandomQuestions(carpassIds, program);
			return;
		} else if (mode == 6) {
			String favoriteIds = recordDao.getFavoriteIds();
			questions = questionDao
					.loadQuestionsByIdRange(favoriteIds);
			useUserData = false;
		} else if (mode == 7) {
			String wrongs = recordDao.getWrongIds();
			questions = questionDao.loadQuestionsByIdList(wrongs);
			useUserData = false;
		} else if (mode == 8) {
			String wrongs = intent.getStringExtra("wrongs");
			questions = questionDao.loadQuestionsByIds(wrongs);
		} else {
			Logger.error("QuestionPage", "mMode " + mode + " not supported");
			return;
		}

		// Hands each question's stored answer to the adapter, which replays it on the page.
		if (useUserData) {
			for (int i = 0, total = questions.size(); i < total; i++) {
				Question question = (Question) questions.get(i);
				UserData rc = App.getItemById(question.id);
				if (rc != null) {
					question.pendingAnswer = rc.answer;
				}
			}
		}
	}

	/**
	 * Acts only when the current pager view is a QuestionDetail, and flips the help label to its
	 * "hide" text.
	 */
	private void showExplain() {
		View cv = adapter.getCurrentView();

		if (cv instanceof QuestionDetail) {
			helpText.setText(R.string.hide_explain);
			((QuestionDetail) cv).showCorrectAnswer();
		}
	}

	private void hideExplain() {
		View cv = adapter.getCurrentView();
		if (cv instanceof QuestionDetail) {
			helpText.setText(R.string.show_explain);
			((QuestionDetail) cv).clearAnswer();
		}
	}

	/**
	 * Returns true for an empty list, because no question is unanswered.
	 */
	private boolean allAnswered() {
		int total = questions.size();
		for (int i = 0; i < total; i++) {
			Question q = (Question) questions.get(i);
			if (q.userAnswer.length() == 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Scores answered questions only. Each right answer adds 100 / total in integer arithmetic, so
	 * 40 questions give 2 points each. Unanswered questions count neither as right nor wrong and
	 * leave their UserData untouched.
	 */
	final void submitTest() {
		endTime = System.currentTimeMillis();
		int total = questions.size();
		int answerCount = 0;
		String wrongs = "";
		int score = 0, rightCount = 0;

		for (int i = 0; i < total; i++) {
			Question q = (Question) questions.get(i);
			String uanswer = q.userAnswer;
			String answer = Question.normalizeAnswer(q.answerKey);
			if (uanswer.length() > 0) {
				answerCount++;
				boolean right = uanswer.equals(answer);
				if (right) {
					score += 100 / total;
					rightCount++;
				} else {
					// Wrong ids are joined with ", " and wrapped below. Ids 12 and 40 give "(12,
					// 40)", and no wrong answers give "()".
					if (wrongs.length() == 0) {
						wrongs += q.id;
					} else {
						wrongs = wrongs + ", " + q.id;
					}
				}

				// Creates a record for a question seen for the first time. The stored answer,
				// attempt count and either the wrong timestamp or the right count are updated
				// before App.addItem stores it.
				UserData rc = App.getItemById(q.id);
				if (rc == null) {
					rc = new UserData();
					rc.id = q.id;
				}
				rc.answer = q.userAnswer;
				rc.totalTimes++;
				rc.wrong = !right;
				if (rc.wrong) {// 答错标记错误时间戳
					rc.wrongTime = System.currentTimeMillis();
				} else {
					rc.rightTimes++;
				}

				App.addItem(rc);

			}
		}

		String idList = "(" + wrongs + ")";
		long elapseTime = endTime - startTime;

		ScoreRecord record = new ScoreRecord();
		record.date = startTime;
		record.elapse = elapseTime;
		// itemId is 2 for program 1 and 3 otherwise, and type is 1 only for mode 0.
		record.itemId = program == 1 ? 2 : 3;
		record.score = score;
		record.type = 0;
		if (mode == 0) {
			record.type = 1;
		}
		record.wrongs = idList;
		UserDbHelper dbHelper = new UserDbHelper(App.appContext);
		dbHelper.saveScore(record);

		Intent intent = new Intent();
		intent.putExtra("score", score);
		intent.putExtra("wrongs", idList);
		intent.putExtra("elapse", elapseTime);
		intent.putExtra("total", total);
		intent.putExtra("selected", answerCount);
		intent.putExtra("rightCount", rightCount);
		intent.putExtra("type", record.type);

		intent.setClass(this, TestResult.class);
		startActivity(intent);
		// Finishing the activity keeps back navigation from TestResult from returning to the
		// finished test.
		finish();
	}

	private void confirmSubmit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ConfirmSubmitListener listener = new ConfirmSubmitListener(this);
		builder.setTitle(R.string.submit_title)
				.setPositiveButton(R.string.confirm, listener)
				.setNegativeButton(R.string.cancel, listener).show();

	}

	private void confirmCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ExitListener listener = new ExitListener(this);
		builder.setTitle(R.string.if_cancel_test)
				.setPositiveButton(R.string.cancel_test, listener)
				.setNegativeButton(R.string.continue_test, listener).show();
	}

	@Override
	public void onFinish() {
		if (submitMode) {
			if (pager.getCurrentItem() == adapter.getCount() - 1
					&& allAnswered()) {
				confirmSubmit();
			} else {
				autoNextThread = new NextQuestionThread(this);
				autoNextThread.start();
			}
		} else {
			// 额外需要检查说明有没有被打开
			View cv = adapter.getCurrentView();
			if (cv instanceof QuestionDetail) {
				QuestionDetail detail = (QuestionDetail) cv;
				boolean showExplain = (Boolean) helpLayout.getTag();
				if (!showExplain) {
					detail.post(new ScrollRunnable(this, detail));
					showStatistics(detail);
				}
			}
		}
	}

	@Override
	public void onSelected(QuestionStatusPopup popup, int selection) {
		int total = adapter.getCount();
		if (selection > 0 && selection <= total) {
			pager.setCurrentItem(selection - 1, true);
		}
	}

	/**
	 * During a test, back asks whether to abandon through ExitListener instead of closing straight
	 * away.
	 */
	public void onBackPressed() {
		if (submitMode) {
			confirmCancel();
		} else {
			finish();
		}
	}

	public void onClick(View v) {

		if (v.equals(prevLayout)) {
			int currentItem = pager.getCurrentItem();
			int target = currentItem - 1;
			// The target can be -1 or count here, and ViewPager clamps it into range.
			pager.setCurrentItem(target, true);
		} else if (v.equals(nextLayout)) {
			int currentItem = pager.getCurrentItem();
			int target = currentItem + 1;
			pager.setCurrentItem(target, true);
		} else if (v.equals(infoLayout)) {
			QuestionStatusPopup popup = new QuestionStatusPopup(this);
			int selectedIndex = pager.getCurrentItem();
			popup.setItems(questions).setListener(this).setSelection(selectedIndex);
			// The status popup is told to mark correctness only outside submit mode.
			popup.setCorrect(!submitMode);
			popup.showAt(infoLayout);
		} else if (v.equals(starLayout)) {

			View cv = adapter.getCurrentView();
			if (cv instanceof QuestionDetail) {
				// Clears the wrong flag, then rebuilds the list so the removed question drops out.
				// If it was the last page, the index steps back: at index 4 of 5, count becomes 4
				// and the index becomes 3.
				if (mode == 7) {
					int index = pager.getCurrentItem();
					Question question = ((QuestionDetail) cv).getQuestion();
					UserData rc = App.getItemById(question.id);
					if (rc == null) {
						rc = new UserData();
						rc.id = question.id;
					}
					rc.wrong = false;
					rc.wrongTime = 0;
					App.addItem(rc);
					Toast.makeText(this, R.string.wrong_removed, Toast.LENGTH_SHORT).show();
					loadQuestions();
					adapter.notifyDataSetChanged();
					int count = adapter.getCount();
					if(index==count && count>0){
						index= adapter.getCount()-1;
					}
					updateCounter(index);
				}else{
					Question question = ((QuestionDetail) cv).getQuestion();
					UserData rc = App.getItemById(question.id);
					if (rc == null) {
						rc = new UserData();
						rc.id = question.id;
					}
					if (!rc.favorite) {
						rc.favorite = true;
						rc.favoriteTime = System.currentTimeMillis();
						App.addItem(rc);
						starText.setText(R.string.remove_favorite);
						starButton.setBackgroundResource(R.drawable.bt_unstar);

						Toast.makeText(this, R.string.stared, Toast.LENGTH_SHORT)
								.show();
					} else {
						rc.favorite = false;
						rc.favoriteTime = 0;
						App.addItem(rc);
						int index = pager.getCurrentItem();
						// In favorites mode, unstarring removes the question from the list, so the
						// list is reloaded and the index is clamped the same way as in the
						// wrong-list branch.
						if(mode==6){
							loadQuestions();
							adapter.notifyDataSetChanged();
							int total = adapter.getCount();
							if(index==total && total>0){
								index=adapter.getCount()-1;
							}
							updateCounter(index);
						}else{
							starText.setText(R.string.add_favorite);
							starButton.setBackgroundResource(R.drawable.bt_star);
						}
						Toast.makeText(this, R.string.unstar, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (v.equals(helpLayout)) {

			// Toggles the Boolean tag that onFinish and onPageSelected read, then shows or clears
			// the explanation on the current page.
			boolean showExplain = !(Boolean) helpLayout.getTag();
			helpLayout.setTag(showExplain);

			if (showExplain) {
				showExplain();
			} else {
				hideExplain();
			}
		} else if (v.equals(backButton)) {
			onBackPressed();
		} else if (v.equals(secondButton)) {
			// Modes 7 and 6 confirm clearing the wrong list or the favorites. Independently,
			// submit mode uses the same button to confirm submission.
			if (mode == 7) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.if_clear_wrongs);// 询问是否真的删除
				ResetConfirmListener resetListener = new ResetConfirmListener(
						this);
				builder.setPositiveButton(R.string.confirm, resetListener);
				builder.setNegativeButton(R.string.cancel, resetListener);
				builder.show();
			}else if(mode==6){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.if_clear_favorite);// 询问是否真的删除
				ClearConfirmListener clearListener = new ClearConfirmListener(
						this);
				builder.setPositiveButton(R.string.confirm, clearListener);
				builder.setNegativeButton(R.string.cancel, clearListener);
				builder.show();
			}
			if (submitMode) {
				confirmSubmit();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_page);
		

		broadcastManager = LocalBroadcastManager.getInstance(App.appContext);

		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		mode = getIntent().getIntExtra("mode", 0);

		// Derived before questions load, because loadQuestions and the views depend on the
		// mode.
		submitMode = mode == 4
				|| mode == 0;

		// Read before loadQuestions because the pass ids depend on it.
		program = settings.getInt("program", 0);
		questionDao = new QuestionDbHelper(this);
		
		recordDao = new UserDbHelper(this);

		loadQuestions();
		
		// The adapter is created after loadQuestions so that the question list exists before the
		// pager is attached.
		adapter = new QuestionPagerAdapter(this, this);

		pager = (ViewPager) findViewById(R.id.question_pager);
		pager.setOnPageChangeListener(this);

		pager.setAdapter(adapter);
		
		prevLayout = (RelativeLayout) findViewById(R.id.rl_prev);
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		infoText = (TextView) findViewById(R.id.tv_info);

		prevLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);

		helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
		helpLayout.setOnClickListener(this);
		helpLayout.setTag(false);
		helpText = (TextView) findViewById(R.id.tv_help);

		starLayout = (RelativeLayout) findViewById(R.id.rl_star);
		starLayout.setOnClickListener(this);
		starButton = (Button) findViewById(R.id.bt_star);
		starText = (TextView) findViewById(R.id.tv_star);

		infoLayout = (RelativeLayout) findViewById(R.id.rl_info);
		infoLayout.setOnClickListener(this);

		if (submitMode) {
			startTime = System.currentTimeMillis();
			secondButton.setText(R.string.submit);
		}

		if (mode == 0) {
			setTitle(R.string.fast_test);
		} else if (mode == 1) {
			setTitle(R.string.sequence);

			int last_index = 0;

			if (program == 0) {
				last_index = settings.getInt("last_p1_index", 0);
			} else if (program == 1) {
				last_index = settings.getInt("last_p4index", 0);
			}

			// Resumes sequential mode at the position saved per program by onPageSelected.
			pager.setCurrentItem(last_index, false);
		} else if (mode == 2) {
			setTitle(R.string.chapter_test);
		} else if (mode == 5) {
			setTitle(R.string.random_test);
		} else if (mode == 3) {
			setTitle(R.string.select_test);
		} else if (mode == 4) {
			setTitle(R.string.simulate_test);
			// Test length in seconds: 1800 for program 1 and 2700 otherwise.
			int duration = (program == 1 ? 30 : 45) * 60;// seconds
			countdownThread = new CountdownThread(this, duration);
			countdownThread.start();
		} else if (mode == 6) {
			setTitle(R.string.favourite);
			secondButton.setVisibility(View.VISIBLE);
			secondButton.setOnClickListener(this);
			secondButton.setText(R.string.clear);
			starLayout.setVisibility(View.VISIBLE);
			starText.setText(R.string.remove_favorite);
			starButton.setBackgroundResource(R.drawable.bt_delete);
		} else if (mode == 7) {
			setTitle(R.string.wrongs);
			secondButton.setVisibility(View.VISIBLE);
			secondButton.setOnClickListener(this);
			secondButton.setText(R.string.clear);
			starLayout.setVisibility(View.VISIBLE);
			starText.setText(R.string.remove_wrong);
			starButton.setBackgroundResource(R.drawable.bt_delete);
		} else if (mode == 8) {
			setTitle(R.string.show_wrongs);
			helpLayout.setVisibility(View.GONE);
		}

		// Only submittable tests listen for the time and next broadcasts, and they hide the
		// explanation toggle.
		if (submitMode) {
			secondButton.setVisibility(View.VISIBLE);
			secondButton.setOnClickListener(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_time");
			filter.addAction("action_next");

			broadcastManager.registerReceiver(timeReceiver, filter);
			helpLayout.setVisibility(View.GONE);
		}

		int currentItem = pager.getCurrentItem();
		updateCounter(currentItem);
		
		// Shows the swipe hint on the first five openings, bumping the stored count each time.
		int hintCount = settings.getInt("pager_hint", 0);
		if(hintCount<5){
			Toast.makeText(this, R.string.pager_hint, Toast.LENGTH_LONG).show();
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("pager_hint", hintCount+1).commit();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// The countdown thread is flagged to stop, interrupted and joined, so it ends before the
		// activity is gone.
		broadcastManager.unregisterReceiver(timeReceiver);
		if (countdownThread != null) {
			countdownThread.setRunning(false);
			countdownThread.interrupt();
			try {
				countdownThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The home button mirrors back: it asks to submit during a test and otherwise finishes. True
	 * is returned for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (submitMode) {
				confirmSubmit();
			} else {
				finish();
			}
		}

		return true;
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// In mode 4, any scroll cancels a pending automatic advance so that it does not override
		// the user's swipe.
		if (mode == 4) {
			if (autoNextThread != null) {
				autoNextThread.running = false;
				autoNextThread.interrupt();
				autoNextThread = null;
			}
		}
	}

	public void onPageSelected(int position) {
		updateCounter(position);
		// Saves the sequential-mode position under a program-specific key so that onCreate can
		// resume there.
		if (mode == 1) {
			if (program == 0) {
				settings.edit().putInt("last_p1_index", position).commit();
			} else if (program == 1) {
				settings.edit().putInt("last_p4index", position).commit();
			}
		}

		// Tests never reveal explanations. In practice, an open explanation follows the user onto
		// the new page.
		if (submitMode || mode==0)
			return;

		boolean showExplain = (Boolean) helpLayout.getTag();
		if (showExplain) {
			showExplain();
		} 
	}
}
