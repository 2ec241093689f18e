/*
 * One long Robolectric walk through the timed mock exam (mode 4), using static helpers from
 * PracticeTest and ReviewTest. It covers the hint dialog on first entry, the countdown in the
 * title, the half-second auto-advance, both answers to the Back dialog, and submission both from
 * the title button and when time runs out. Each exam is kept as an ActivityController, so started
 * can destroy a finished exam after taking the TestResult intent it launched. Saved scores are
 * read back with scoreTypes, and each record's type 0 marks a mock exam.
 */
package com.ixrevia.ui;

import static com.ixrevia.ui.PracticeTest.P0_IDS;
import static com.ixrevia.ui.PracticeTest.answer;
import static com.ixrevia.ui.PracticeTest.click;
import static com.ixrevia.ui.PracticeTest.confirm;
import static com.ixrevia.ui.PracticeTest.home;
import static com.ixrevia.ui.PracticeTest.ids;
import static com.ixrevia.ui.PracticeTest.sorted;
import static com.ixrevia.ui.ReviewTest.current;
import static com.ixrevia.ui.ReviewTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixrevia.App;
import com.ixrevia.db.Question;
import com.ixrevia.db.ScoreRecord;
import com.ixrevia.db.UserDbHelper;
import com.lweht.zuvgfojszks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The timed mock exam (mode 4) from Homepage's menu. */
@RunWith(RobolectricTestRunner.class)
public class MockExamTest {

	@Test
	public void mockExamHintCountdownAutoNextBackAndSubmits() throws Exception {
		// home() does not clear the first_p1 or first_p4 flags, so the exam entry first shows a
		// hint.
		Homepage home = home(0);
		// program 0: the hint first, its confirm opens the exam: 5 true/false, then 5 single
		ActivityController<QuestionPage> program0Exam = exam(viaHint(home, R.string.p1_simu_hint));
		QuestionPage page = program0Exam.get();
		// The set of ids is compared sorted, while the type list below is checked in order.
		assertEquals(P0_IDS, sorted(ids(page)));
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 1, 1, 1, 1, 1), types(page));

		// The title starts as the bare simulate_test text; it changes once the countdown has
		// written a time.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !page.titleView.getText().toString().equals(page.getString(R.string.simulate_test));
			}
		});
		String title = page.titleView.getText().toString();
		// The minutes must read 44 or 45 followed by two-digit seconds, for example " 44 : 59".
		assertTrue(title, title.matches(page.getString(R.string.simulate_test) + " 4[45] : \\d\\d"));

		// an answer moves on by itself after half a second
		QuestionDetail first = current(page);
		// normalizeAnswer turns the stored key into the letters answer() taps, so this is a right
		// answer.
		answer(first, Question.normalizeAnswer(first.getQuestion().answerKey));
		// Right after answering, the pager still shows item 0; the move is delayed.
		assertEquals(0, page.pager.getCurrentItem());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(1).equals(current(page).getTag()); // the page shown, not just the item
			}
		});
		assertSame(page.questions.get(1), current(page).getQuestion());

		// Back asks; "continue" stays
		page.onBackPressed();
		// In this dialog the negative button means continue.
		confirm(R.string.if_cancel_test, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(page.isFinishing());

		// the title button submits: 1 right of 10
		assertEquals(page.getString(R.string.submit), page.secondButton.getText().toString());
		page.secondButton.performClick();
		confirm(R.string.submit_title, DialogInterface.BUTTON_POSITIVE);
		// 1 right of 10 scores 10, and type 0 records a mock exam; scoreTypes shows exactly one
		// record so far.
		Intent result = started(program0Exam);
		assertEquals(10, result.getIntExtra("score", -1));
		assertEquals(0, result.getIntExtra("type", -1));
		assertEquals(Arrays.asList(0), scoreTypes());

		// program 1 has its own hint; its exam: true/false, single, then multiple choice
		prefs().edit().putInt("program", 1).commit();
		// Program 1 uses its own hint text, and its hint is still unseen, so the hint shows again.
		ActivityController<QuestionPage> program1Exam = exam(viaHint(home, R.string.p4_simu_hint));
		assertEquals(Arrays.asList(0, 0, 1, 1, 2, 2, 2), types(program1Exam.get()));
		// Back, "cancel test" leaves without a score
		program1Exam.get().onBackPressed();
		confirm(R.string.if_cancel_test, DialogInterface.BUTTON_POSITIVE);
		assertTrue(program1Exam.get().isFinishing());
		// Cancelling finishes the page without starting TestResult or saving a score.
		assertNull(Shadows.shadowOf(program1Exam.get()).getNextStartedActivity());
		program1Exam.pause().stop().destroy();
		assertEquals(1, scoreTypes().size());

		// the second click goes straight to the exam; running out of time submits it
		AlertDialog lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		ActivityController<QuestionPage> timedOutExam = exam(click(home, R.id.tv_simu_test));
		assertSame(lastDialog, ShadowAlertDialog.getLatestAlertDialog());
		// Run directly on the test thread with 0 passed; idling the looper then lets the resulting
		// submission reach the page.
		new CountdownThread(timedOutExam.get(), 0).run();
		ShadowLooper.idleMainLooper();
		result = started(timedOutExam);
		// Nothing was answered in this exam, so the score is 0, and the records now hold two mock
		// exams.
		assertEquals(0, result.getIntExtra("score", -1));
		assertEquals(0, result.getIntExtra("type", -1));
		assertEquals(Arrays.asList(0, 0), scoreTypes());
	}

	/** Clicks the mock exam entry, checks the hint and confirms it. */
	private static Intent viaHint(Homepage home, int message) {
		home.findViewById(R.id.tv_simu_test).performClick();
		// The first click only shows the hint; no activity may start yet.
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(message),
				String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirm(R.string.simu_hint, DialogInterface.BUTTON_POSITIVE);
		// Confirming the hint is what starts the exam, so its intent is returned.
		return Shadows.shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Checks the intent targets QuestionPage with mode 4, then sets the activity up. It returns
	 * the controller so the caller can later destroy it.
	 */
	private static ActivityController<QuestionPage> exam(Intent intent) {
		assertEquals(QuestionPage.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("mode", -1));
		return Robolectric.buildActivity(QuestionPage.class, intent).setup();
	}

	/** The TestResult the finished exam started; the exam is then destroyed, as Android would. */
	private static Intent started(ActivityController<QuestionPage> exam) {
		assertTrue(exam.get().isFinishing());
		Intent next = Shadows.shadowOf(exam.get()).getNextStartedActivity();
		assertEquals(TestResult.class.getName(), next.getComponent().getClassName());
		// Destroys the exam once its result intent is taken, before the next exam opens.
		exam.pause().stop().destroy();
		return next;
	}

	private static List<Integer> types(QuestionPage page) {
		List<Integer> types = new ArrayList<Integer>();
		for (Object q : page.questions) {
			types.add(((Question) q).type);
		}
		return types;
	}

	private static List<Integer> scoreTypes() {
		List<Integer> types = new ArrayList<Integer>();
		// One entry per saved record, in the order loadScores returns them.
		for (Object r : new UserDbHelper(App.appContext).loadScores()) {
			types.add(((ScoreRecord) r).type);
		}
		return types;
	}

	/** Lets background threads' broadcasts through until the condition holds (5 s at most). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 50 rounds of a 100 ms sleep followed by an idle; the final call rechecks, so a
		// condition still false fails here.
		for (int i = 0; i < 50 && !condition.call(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.call());
	}
}
