/*
 * Checks digit-to-letter answers, the order and size of the type groups loadRandomQuestions
 * returns for two programs against the test bank, and the save rules of UserDbHelper.
 */
package com.ixrevia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrevia.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Answer letters, mock-exam layouts and what the user database refuses to store. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void answerDigitsBecomeLettersFromAToD() {
		// 134 gives A, C and D; 2 alone gives B.
		assertEquals("ACD", Question.normalizeAnswer(134));
		assertEquals("B", Question.normalizeAnswer(2));
		// 31 checks ordering: digits in the order 3 then 1 still give A before C.
		assertEquals("AC", Question.normalizeAnswer(31));
	}

	@Test
	public void mockExamsTakeTypeGroupsInOrderUpToWhatTheBankHolds() {
		QuestionDbHelper bank = new QuestionDbHelper(App.appContext);
		// program 0: true/false then single choice (40 + 60 asked, the bank holds 5 + 5)
		assertEquals(List.of(0, 0, 0, 0, 0, 1, 1, 1, 1, 1), types(bank.loadRandomQuestions("(1)", 0)));
		// program 1: true/false, single, multiple (15 + 25 + 10 asked, the bank holds 2 + 2 + 3)
		assertEquals(List.of(0, 0, 1, 1, 2, 2, 2), types(bank.loadRandomQuestions("(4)", 1)));
	}

	@Test
	public void userDbRefusesDataWithoutIdAndInvalidScores() {
		UserDbHelper userDb = new UserDbHelper(App.appContext);
		// A fresh UserData carries no id, so saving fails and nothing is loaded back.
		assertFalse(userDb.saveUserData(new UserData()));
		assertTrue(userDb.loadUserData().isEmpty());

		ScoreRecord record = new ScoreRecord();
		record.itemId = 3;
		record.type = 0;
		record.score = 90;
		record.date = 1000; // no elapsed time
		// Refused while elapse is still unset; once it is 60000, the same record saves and one
		// score loads back.
		assertFalse(userDb.saveScore(record));
		assertTrue(userDb.loadScores().isEmpty());
		record.elapse = 60000;
		assertTrue(userDb.saveScore(record));
		assertEquals(1, userDb.loadScores().size());
	}

	/**
	 * Reduces each question to its type, so the test compares only the order and count of each
	 * group.
	 */
	private static List<Integer> types(List questions) {
		List<Integer> types = new ArrayList<>();
		for (Object q : questions)
			types.add(((Question) q).type);
		return types;
	}
}
