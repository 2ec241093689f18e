/*
 * Robolectric tests of the practice modes on the bundled question bank. Each test opens Homepage
 * for program 0 or 1 with home, clicks a menu entry, and checks the started intent's mode: fast 0,
 * sequence 1, chapter 2, select 3, random 5. Tests then check which questions load and in what
 * order, how answers are recorded in App.getItemById, backgrounds, statistics and scores.
 * Activities built here are not tracked, so settle only sleeps. The static helpers are also used
 * by MockExamTest.
 */
package com.ixrevia.ui;

import static com.ixrevia.ui.ReviewTest.ROWS;
import static com.ixrevia.ui.ReviewTest.bg;
import static com.ixrevia.ui.ReviewTest.current;
import static com.ixrevia.ui.ReviewTest.prefs;
import static com.ixrevia.ui.ReviewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixrevia.App;
import com.ixrevia.db.Question;
import com.ixrevia.db.QuestionDbHelper;
import com.ixrevia.db.ScoreRecord;
import com.ixrevia.db.UserDbHelper;
import com.lweht.zuvgfojszks.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Practice modes driven from Homepage's menu on the bundled question bank. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
	/**
	 * Program 0's question ids in bank order, as loadQuestionsByPass("(1)") returns them.
	 */
	static final List<Integer> P0_IDS = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 15, 16, 17);

	/** Outwaits a pending auto-advance (0.5 s), whose broadcast would move a later test's page. */
	@After
	public void settle() throws InterruptedException {
		Thread.sleep(600);
	}

	@Test
	public void fastTestAllRightScores100() {
		// Mode 0 is the fast test.
		QuestionPage page = open(click(home(0), R.id.tv_fast_test), 0);
		assertEquals(P0_IDS, sorted(ids(page)));
		for (int i = 0; i < 10; i++) {
			assertNotEquals("no submit dialog before the last page is answered",
					page.getString(R.string.submit_title), dialogTitle());
			// No smooth scroll, so the current detail view switches at once to question i.
			page.pager.setCurrentItem(i, false);
			QuestionDetail detail = current(page);
			assertEquals(page.questions.get(i), detail.getQuestion());
			answer(detail, Question.normalizeAnswer(detail.getQuestion().answerKey));
		}
		// Answering the tenth question brings up the submit dialog.
		confirm(R.string.submit_title, DialogInterface.BUTTON_POSITIVE);
		Intent result = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(TestResult.class.getName(), result.getComponent().getClassName());
		// All 10 right scores 100, and type 1 marks a fast test.
		assertEquals(100, result.getIntExtra("score", -1));
		assertEquals(1, result.getIntExtra("type", -1));
		TestResult shown = Robolectric.buildActivity(TestResult.class, result).setup().get();
		assertTrue(text(shown, R.id.tv_score).contains("100%"));
		assertEquals(shown.getString(R.string.fast_succeed), text(shown, R.id.tv_tips));
		List scores = new UserDbHelper(App.appContext).loadScores();
		assertEquals(1, scores.size());
		assertEquals(1, ((ScoreRecord) scores.get(0)).type);
		assertEquals(100, ((ScoreRecord) scores.get(0)).score);
	}

	@Test
	public void sequenceResumesAndSingleChoiceIsTakenOnTap() {
		// Index 3 of program 0's sequence is question 4.
		prefs().edit().putInt("last_p1_index", 3).commit();
		QuestionPage page = open(click(home(0), R.id.tv_sequ_test), 1);
		assertEquals(P0_IDS, ids(page));
		assertEquals(3, page.pager.getCurrentItem());
		QuestionDetail detail = current(page);
		Question q = detail.getQuestion();
		assertEquals(4, q.id); // single choice, answer C
		// Row 1 is A, a wrong answer. A single-choice tap is recorded at once, marks A red and the
		// right row C green.
		detail.findViewById(R.id.rl_item1).performClick();
		assertEquals("A", App.getItemById(4).answer);
		assertTrue(App.getItemById(4).wrong);
		assertEquals(R.drawable.btn_red, bg(detail.findViewById(R.id.rl_item1)));
		assertEquals(R.drawable.btn_green, bg(detail.findViewById(R.id.rl_item3)));
		detail.findViewById(R.id.rl_item3).performClick(); // answered: ignored
		assertEquals("A", App.getItemById(4).answer);
		TextView stats = (TextView) detail.findViewById(R.id.tv_statistics);
		assertEquals(View.VISIBLE, stats.getVisibility());
		// The statistics line is formatted with 1, 0 and 1 after this one wrong answer, followed
		// by "0%".
		assertEquals(page.getString(R.string.question_statistics, 1, 0, 1) + "0%", stats.getText().toString());

		// The star toggles the favourite flag and switches the label between remove and add.
		page.findViewById(R.id.rl_star).performClick();
		assertTrue(App.getItemById(4).favorite);
		assertEquals(page.getString(R.string.remove_favorite), text(page, R.id.tv_star));
		page.findViewById(R.id.rl_star).performClick();
		assertFalse(App.getItemById(4).favorite);
		assertEquals(page.getString(R.string.add_favorite), text(page, R.id.tv_star));
	}

	@Test
	public void sequenceMultipleChoiceIsTakenOnSubmit() {
		// Program 1's ids run 8 to 14, so index 4 is question 12.
		prefs().edit().putInt("last_p4index", 4).commit();
		QuestionPage page = open(click(home(1), R.id.tv_sequ_test), 1);
		assertEquals(Arrays.asList(8, 9, 10, 11, 12, 13, 14), ids(page));
		QuestionDetail detail = current(page);
		assertEquals(12, detail.getQuestion().id); // multiple choice, answer ACD
		for (int row : new int[] { R.id.rl_item1, R.id.rl_item3, R.id.rl_item4 }) {
			detail.findViewById(row).performClick();
		}
		// Multiple-choice taps are not recorded until Submit.
		assertNull("taps alone record nothing", App.getItemById(12));
		detail.findViewById(R.id.bt_submit).performClick();
		assertEquals("ACD", App.getItemById(12).answer);
		assertFalse(App.getItemById(12).wrong);
		assertEquals(R.drawable.btn_green, bg(detail.findViewById(R.id.rl_item1)));
		// Row 2 (B) was neither chosen nor right, so it keeps the default background.
		assertEquals(R.drawable.btn_default, bg(detail.findViewById(R.id.rl_item2)));
		// After a submit the Submit row is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.rl_submit).getVisibility());
		assertEquals(page.getString(R.string.question_statistics, 1, 1, 0) + "100%", text(detail, R.id.tv_statistics));
	}

	@Test
	public void randomPracticeShufflesAllQuestions() {
		QuestionPage page = open(click(home(0), R.id.tv_random_test), 5);
		// Reads the bank directly to get the expected order for program 0.
		List<Integer> expected = ids(new QuestionDbHelper(App.appContext).loadQuestionsByPass("(1)"));
		assertEquals(P0_IDS, expected);
		assertEquals(expected, sorted(ids(page)));
		// 10 questions: the bank's order comes back by chance once in 10! openings
		assertNotEquals(expected, ids(page));
	}

	@Test
	public void chapterListOpensThatChapter() {
		ChapterList list = open(click(home(1), R.id.tv_chap_test), ChapterList.class);
		AbsListView lv = (AbsListView) list.findViewById(R.id.lv_chapter);
		assertEquals(2, lv.getAdapter().getCount()); // chapters 3, 4
		// Position 1 is the second chapter, chapter 4.
		tap(lv, 1);
		Intent next = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(4, next.getIntExtra("chapter", -1));
		QuestionPage page = open(next, 2);
		// Chapter 4 holds questions 9, 11 and 13.
		assertEquals(Arrays.asList(9, 11, 13), sorted(ids(page)));
	}

	@Test
	public void selectListGivesTheTickedTopicsRandomAndInOrder() {
		SelectList list = open(click(home(0), R.id.tv_select_test), SelectList.class);
		AbsListView gv = (AbsListView) list.findViewById(R.id.gv_select);
		assertEquals(2, gv.getAdapter().getCount()); // topics 11, 12
		tap(gv, 0);
		tap(gv, 1);
		// Taps 0, 1, 0 leave only position 1 (topic 12) ticked.
		tap(gv, 0); // unticks topic 11
		assertEquals(R.drawable.bt_checked, bg(gv.getAdapter().getView(1, null, gv).findViewById(R.id.tv_index)));
		List<Integer> topic12 = Arrays.asList(1, 2, 4, 7, 16, 17);

		// Both buttons use mode 3; in-order keeps bank order, while random is compared sorted.
		QuestionPage inOrder = open(click(list, R.id.bt_sequence), 3);
		assertEquals(topic12, ids(inOrder));
		QuestionPage random = open(click(list, R.id.bt_random), 3);
		assertEquals(topic12, sorted(ids(random)));
	}

	// --- helpers ---

	static Homepage home(int program) {
		// Clears only first_launch, so the mock-exam hints still appear. The package's launcher
		// intent is used, so Homepage starts as it would from the launcher.
		prefs().edit().putBoolean("first_launch", false).putInt("program", program).commit();
		Intent launch = App.appContext.getPackageManager()
				.getLaunchIntentForPackage(App.appContext.getPackageName());
		return Robolectric.buildActivity(Homepage.class, launch).setup().get();
	}

	static Intent click(Activity from, int id) {
		from.findViewById(id).performClick();
		// The intent the click started, or null when it started none.
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static QuestionPage open(Intent intent, int mode) {
		// -1 is returned when the extra is missing, so a missing mode fails the check.
		assertEquals(mode, intent.getIntExtra("mode", -1));
		return open(intent, QuestionPage.class);
	}

	static void tap(AbsListView list, int position) {
		// Uses the laid-out row when there is one, otherwise builds one from the adapter; the
		// position also serves as the item id.
		View row = list.getChildAt(position);
		if (row == null) {
			row = list.getAdapter().getView(position, null, list);
		}
		list.performItemClick(row, position, position);
	}

	/** Taps the rows of the letters, then Submit for a multiple-choice question. */
	static void answer(QuestionDetail detail, String letters) {
		for (char c : letters.toCharArray()) {
			// Maps letter to row, so "ACD" taps ROWS[0], ROWS[2] and ROWS[3]; a letter after D
			// would go past ROWS.
			detail.findViewById(ROWS[c - 'A']).performClick();
		}
		// Only type 2 (multiple choice) needs Submit; other types are recorded on the tap.
		if (detail.getQuestion().type == 2) {
			detail.findViewById(R.id.bt_submit).performClick();
		}
	}

	static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown yet.
		return dialog == null ? null : String.valueOf(Shadows.shadowOf(dialog).getTitle());
	}

	/** Presses a button of the dialog on screen, which must have the given title. */
	static void confirm(int title, int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(App.appContext.getString(title), dialogTitle());
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		// Runs the work the click posted before the caller checks its result.
		ShadowLooper.idleMainLooper();
	}

	static List<Integer> ids(QuestionPage page) {
		return ids(page.questions);
	}

	static List<Integer> ids(List questions) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object q : questions) {
			ids.add(((Question) q).id);
		}
		return ids;
	}

	static List<Integer> sorted(List<Integer> ids) {
		// Sorts a copy, so the caller's list keeps its order.
		List<Integer> copy = new ArrayList<Integer>(ids);
		Collections.sort(copy);
		return copy;
	}
}
