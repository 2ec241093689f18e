/*
 * Robolectric tests of test results, their review (mode 8), History and the question-number popup.
 * The class also holds helpers the other test classes share. start records every
 * ActivityController in the static started list, and closeAll destroys and clears them, so any
 * test using start, next or open should call closeAll afterwards. current reads the page shown
 * through the adapter, answer taps a right or wrong row, and bg and text read a view's background
 * resource and label.
 */
package com.ixrevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrevia.App;
import com.ixrevia.db.Question;
import com.ixrevia.db.ScoreRecord;
import com.ixrevia.db.UserDbHelper;
import com.lweht.zuvgfojszks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test results, their review (mode 8), History and the number popup, driven from Homepage. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
	/**
	 * Option rows in order A to D, indexed by answerKey - 1 because answerKey counts from 1.
	 */
	static final int[] ROWS = { R.id.rl_item1, R.id.rl_item2, R.id.rl_item3, R.id.rl_item4 };
	/**
	 * Static, so controllers started from any test class land here until closeAll empties it.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<>();
	private Homepage home;

	@Before
	public void launch() {
		home = launchHome();
	}

	@After
	public void close() throws InterruptedException {
		closeAll();
	}

	@Test
	public void fastTestResultShowsFiguresAndReviewShowsBothAnswers() throws Exception {
		QuestionPage test = open(home, R.id.tv_fast_test, QuestionPage.class);
		// First answer right, then wait for the auto-advance and answer the second wrong.
		answer(test, true);
		awaitPage(test, 1); // moves on by itself
		Question missed = current(test).getQuestion();
		int picked = answer(test, false);
		test.secondButton.performClick();
		confirm();

		TestResult result = next(test, TestResult.class);
		// 1 right of 10 gives 10%; the info line counts 10 questions, 2 answered, 8 unanswered and
		// 1 right.
		assertEquals("正确率：10%", text(result, R.id.tv_score));
		assertTrue(text(result, R.id.tv_info).startsWith("共10题，已答2题，未答8题，答对1题，用时"));
		// The review lists only the missed question, with the picked row red and the right row
		// green.
		QuestionPage review = open(result, R.id.bt_show_wrongs, QuestionPage.class);
		assertEquals(8, review.getIntent().getIntExtra("mode", -1));
		assertEquals(1, review.adapter.getCount());
		QuestionDetail shown = current(review);
		assertEquals(missed.id, shown.getQuestion().id);
		assertEquals(R.drawable.btn_red, bg(shown.findViewById(ROWS[picked])));
		assertEquals(R.drawable.btn_green, bg(shown.findViewById(ROWS[missed.answerKey - 1])));
	}

	@Test
	public void historyListsMockExamsOpensTheirWrongsAndStaysCleared() {
		QuestionPage exam = open(home, R.id.tv_simu_test, QuestionPage.class);
		Question missed = current(exam).getQuestion();
		answer(exam, false);
		// Moves the main looper's clock on 90 seconds before submitting.
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS); // time spent on the exam
		exam.submitTest();
		ScoreRecord fast = new ScoreRecord(); // a fast test's record, not listed
		// Type 1 is a fast test, which History leaves out.
		fast.itemId = 3; fast.type = 1; fast.score = 80; fast.date = 1; fast.elapse = 1000;
		assertTrue(new UserDbHelper(App.appContext).saveScore(fast));
		ScoreRecord afternoon = new ScoreRecord(); // an older mock exam, taken at 15:20
		// Type 0 is a mock exam, so History lists it along with the exam just taken.
		afternoon.itemId = 4; afternoon.type = 0; afternoon.score = 95; afternoon.elapse = 1000;
		afternoon.date = new GregorianCalendar(2013, Calendar.JUNE, 1, 15, 20).getTimeInMillis();
		assertTrue(new UserDbHelper(App.appContext).saveScore(afternoon));

		History history = open(home, R.id.rl_history, History.class);
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the older record; its date shows as month-day and hour:minute.
		assertEquals("06-01 15:20", text(list.getAdapter().getView(1, null, list), R.id.tv_date));
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the exam just taken, which got its one answer wrong, so it scored 0.
		assertEquals("0分", text(row, R.id.tv_score));
		// Opening the row shows that exam's single missed question.
		list.performItemClick(row, 0, 0);
		QuestionPage review = next(history, QuestionPage.class);
		assertEquals(1, review.adapter.getCount());
		assertEquals(missed.id, review.adapter.getQuestionAt(0).id);

		// After clearing, the list is empty now and also when History is opened again, so the
		// records were removed from storage.
		history.secondButton.performClick();
		confirm();
		assertEquals(0, list.getAdapter().getCount());
		History reopened = open(home, R.id.rl_history, History.class);
		assertEquals(0, ((ListView) reopened.findViewById(R.id.lv_history)).getAdapter().getCount());
	}

	@Test
	public void numberPopupColoursQuestionsByStateAndJumps() throws Exception {
		QuestionPage practice = open(home, R.id.tv_sequ_test, QuestionPage.class);
		// The first question is right (green), the second wrong (red) and the third untouched
		// (default).
		answer(practice, true);
		practice.findViewById(R.id.rl_next).performClick();
		answer(practice, false);
		GridView grid = popup(practice);
		assertEquals(R.drawable.btn_green, bg(cell(grid, 0)));
		assertEquals(R.drawable.btn_red, bg(cell(grid, 1)));
		assertEquals(R.drawable.btn_default, bg(cell(grid, 2)));
		// Tapping cell 6 jumps the pager to index 6, the label reads "7 / 10" counting from 1, and
		// the popup closes.
		cell(grid, 6).performClick();
		assertEquals(6, practice.pager.getCurrentItem());
		assertEquals("7 / 10", text(practice, R.id.tv_info));
		assertFalse(latestPopup().isShowing());

		QuestionPage test = open(home, R.id.tv_fast_test, QuestionPage.class);
		answer(test, false);
		// In a fast test an answered cell shows btn_selected rather than a right or wrong colour.
		awaitPage(test, 1);
		grid = popup(test);
		assertEquals(R.drawable.btn_selected, bg(cell(grid, 0)));
		assertEquals(R.drawable.btn_default, bg(cell(grid, 1)));
	}

	@Test
	public void submitAddsHundredOverTotalPerRightAnswerAndListsWrongIds() {
		QuestionPage fast = open(home, R.id.tv_fast_test, QuestionPage.class);
		// Each right answer adds 100 / total in integer division, so 10 questions give 10 each and
		// 9 right give 90.
		Question wrong = answerAllRightBut(fast, 3);
		fast.submitTest();
		Intent result = Shadows.shadowOf(fast).getNextStartedActivity();
		assertEquals(90, result.getIntExtra("score", -1));
		assertEquals("(" + wrong.id + ")", result.getStringExtra("wrongs"));
		assertEquals(1, result.getIntExtra("type", -1));
		QuestionPage mock90 = open(home, R.id.tv_simu_test, QuestionPage.class);
		// 90 in a mock exam earns the pass tip.
		answerAllRightBut(mock90, 3);
		mock90.submitTest();
		TestResult passed = next(mock90, TestResult.class);
		assertEquals(passed.getString(R.string.simu_succeed), text(passed, R.id.tv_tips));

		// 100 / 7 is 14, and 7 x 14 gives 98.
		prefs().edit().putInt("program", 1).commit(); // 7 questions: 7 x (100 / 7)
		QuestionPage mock = open(home, R.id.tv_simu_test, QuestionPage.class);
		answerAllRightBut(mock, -1);
		mock.submitTest();
		result = Shadows.shadowOf(mock).getNextStartedActivity();
		assertEquals(98, result.getIntExtra("score", -1));
		assertEquals("()", result.getStringExtra("wrongs"));
		assertEquals(0, result.getIntExtra("type", -1));
	}

	static Question answerAllRightBut(QuestionPage page, int index) {
		// Sets userAnswer on every question directly, without the UI.
		for (Object o : page.questions)
			((Question) o).userAnswer = Question.normalizeAnswer(((Question) o).answerKey);
		if (index < 0)
			return null;
		Question q = (Question) page.questions.get(index);
		// A key of 1 gets "B" and any other key "A", so the answer always differs from the key.
		q.userAnswer = q.answerKey == 1 ? "B" : "A";
		return q;
	}

	/** The launcher intent, past the first-launch Settings screen and the mock-exam hints. */
	static Homepage launchHome() {
		// Clearing first_p1 and first_p4 skips the mock-exam hints, so tv_simu_test opens the exam
		// at once.
		prefs().edit().putBoolean("first_launch", false).putBoolean("first_p1", false)
				.putBoolean("first_p4", false).commit();
		return start(App.appContext.getPackageManager()
				.getLaunchIntentForPackage(App.appContext.getPackageName()), Homepage.class);
	}

	/**
	 * Unregisters the pages' receivers and stops mock-exam countdowns, then outwaits any pending
	 * auto-advance (0.5 s), whose broadcast would otherwise move a page of the next test.
	 */
	static void closeAll() throws InterruptedException {
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
		started.clear();
		Thread.sleep(600);
	}

	static SharedPreferences prefs() {
		return App.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	static <T extends Activity> T start(Intent intent, Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// Added before setup, so the controller is tracked even if setup throws.
		started.add(c);
		return c.setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next intent the activity started and checks its target class before starting
		// it.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(intent, cls);
	}

	static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		return next(from, cls);
	}

	static QuestionDetail current(QuestionPage page) {
		// The view the adapter reports as current, which can lag behind the pager's item.
		return (QuestionDetail) page.adapter.getCurrentView();
	}

	/** Taps the right row of the single-choice question shown, or a wrong one; returns its index. */
	static int answer(QuestionPage page, boolean right) {
		int key = current(page).getQuestion().answerKey - 1;
		// A right answer taps the key row. A wrong one taps row 1 when the key is row 0, else row
		// 0; for example key C (3) taps row 2 if right, row 0 if wrong.
		int row = right ? key : key == 0 ? 1 : 0;
		current(page).findViewById(ROWS[row]).performClick();
		return row;
	}

	static void awaitPage(QuestionPage page, int position) throws InterruptedException {
		// the pager's item and the page it reports as shown can differ for a moment
		for (int i = 0; i < 200 && !Integer.valueOf(position).equals(current(page).getTag()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(position, page.pager.getCurrentItem());
	}

	static void confirm() {
		// Always presses the positive button of the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static GridView popup(QuestionPage page) {
		// Tapping the position label opens the popup, which is found through the application's
		// shadow.
		page.findViewById(R.id.rl_info).performClick();
		PopupWindow window = latestPopup();
		assertTrue(window.isShowing());
		return window.getContentView().findViewById(R.id.gv_status);
	}

	static PopupWindow latestPopup() {
		return Shadows.shadowOf((Application) App.appContext).getLatestPopupWindow();
	}

	static View cell(GridView grid, int position) {
		// A new cell from getView with a null convertView, so it shows the state at the time of
		// the call.
		return grid.getAdapter().getView(position, null, grid);
	}

	static int bg(View view) {
		// The resource id the background was created from, for example R.drawable.btn_red.
		return Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
