/*
 * Robolectric tests of the favourite and wrong-answer collections, question images, GIF playback,
 * the explanation link and the hints for empty choices, all driven through ReviewTest's static
 * helpers. Each test gets a fresh Homepage in launch, and close destroys every activity those
 * helpers started. Actions go through the UI: QuestionPage for practice and the two collections,
 * plus the Favourite, Wrongs and SelectList screens. Stored state is read back through
 * UserDbHelper's id lists, which come as text such as "(5)", or "()" when empty.
 */
package com.ixrevia.ui;

import static com.ixrevia.ui.ReviewTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixrevia.App;
import com.ixrevia.db.UserDbHelper;
import com.ixrevia.gif.GifDecoder;
import com.ixrevia.gif.GifView;
import com.lweht.zuvgfojszks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/** Favourites, wrong answers, their list screens, question images and the explanation link. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
	/**
	 * Opaque ARGB colours (alpha byte 0xFF) expected at pixel (50, 30) of the first and second GIF
	 * frames.
	 */
	static final int BLUE = 0xFF005AC8, ORANGE = 0xFFFF8C00;
	/**
	 * Used only to read back the favourite and wrong id lists that the UI actions stored.
	 */
	private UserDbHelper userDb;
	private Homepage home;

	@Before
	public void launch() {
		// launchHome clears the first-launch and mock-exam hint flags, and it registers the
		// controller so closeAll destroys it.
		home = launchHome();
		userDb = new UserDbHelper(App.appContext);
	}

	@After
	public void close() throws InterruptedException {
		// Waits out any pending auto-advance so it cannot move a page in the next test.
		closeAll();
	}

	@Test
	public void favouritesUnstarOneThenClearAll() {
		// Stars the first question, moves on, then stars the second, so the favourites page should
		// hold exactly two.
		QuestionPage practice = open(home, R.id.tv_sequ_test, QuestionPage.class);
		practice.findViewById(R.id.rl_star).performClick();
		practice.findViewById(R.id.rl_next).performClick();
		practice.findViewById(R.id.rl_star).performClick();

		QuestionPage favourites = open(home, R.id.rl_favourite, QuestionPage.class);
		assertEquals(2, favourites.adapter.getCount());
		// Records the current question before unstarring it, so the test can check that the other
		// one is the one kept.
		int unstarred = current(favourites).getQuestion().id;
		// On the favourites page rl_star removes the current question, so the adapter drops from 2
		// to 1 at once.
		favourites.findViewById(R.id.rl_star).performClick();
		assertEquals(1, favourites.adapter.getCount());
		int kept = favourites.adapter.getQuestionAt(0).id;
		assertNotEquals(unstarred, kept);
		assertEquals("(" + kept + ")", userDb.getFavoriteIds());

		// The title's second button clears the whole collection, but only after its dialog is
		// confirmed.
		favourites.secondButton.performClick();
		confirm();
		assertEquals(0, favourites.adapter.getCount());
		// With no questions, the position label reads "0 / 0".
		assertEquals("0 / 0", text(favourites, R.id.tv_info));
		assertEquals("()", userDb.getFavoriteIds());
	}

	@Test
	public void wrongsRemoveOneThenClearAll() {
		QuestionPage practice = open(home, R.id.tv_sequ_test, QuestionPage.class);
		// Tapping a wrong row records the question as wrong, so two wrong answers put two
		// questions on the wrongs page.
		answer(practice, false);
		practice.findViewById(R.id.rl_next).performClick();
		answer(practice, false);

		QuestionPage wrongs = open(home, R.id.rl_wrongs, QuestionPage.class);
		assertEquals(2, wrongs.adapter.getCount());
		int removed = current(wrongs).getQuestion().id;
		// On the wrongs page the same star button removes the current question from the wrong list
		// rather than changing favourites.
		wrongs.findViewById(R.id.rl_star).performClick();
		assertEquals(1, wrongs.adapter.getCount());
		int kept = wrongs.adapter.getQuestionAt(0).id;
		assertNotEquals(removed, kept);
		assertEquals("(" + kept + ")", userDb.getWrongIds());

		wrongs.secondButton.performClick();
		confirm();
		assertEquals(0, wrongs.adapter.getCount());
		assertEquals("()", userDb.getWrongIds());
	}

	@Test
	public void favouriteAndWrongsScreensListSummaries() {
		QuestionPage practice = open(home, R.id.tv_sequ_test, QuestionPage.class);
		// bt_favorite inside the question's detail view also stars it. Question 1 is starred and
		// answered wrong, question 2 is only answered wrong, and question 3 is only starred.
		current(practice).findViewById(R.id.bt_favorite).performClick();
		answer(practice, false);
		practice.findViewById(R.id.rl_next).performClick();
		answer(practice, false);
		practice.findViewById(R.id.rl_next).performClick();
		current(practice).findViewById(R.id.bt_favorite).performClick();
		String first = practice.adapter.getQuestionAt(0).content;
		String second = practice.adapter.getQuestionAt(1).content;
		String third = practice.adapter.getQuestionAt(2).content;

		// Favourite should list the first and third questions and Wrongs the first and second.
		// Both sides are sorted, so row order is not checked.
		Favourite favourite = start(new Intent(App.appContext, Favourite.class), Favourite.class);
		assertEquals(sorted(first, third), summaries((ListView) favourite.findViewById(R.id.lv_favourite)));
		Wrongs wrongs = start(new Intent(App.appContext, Wrongs.class), Wrongs.class);
		assertEquals(sorted(first, second), summaries((ListView) wrongs.findViewById(R.id.lv_wrongs)));
	}

	@Test
	public void jpgQuestionShowsItsImageAndAFilesCopyTakesPrecedence() throws Exception {
		// Index 4 of program 0's sequence is question id 5, whose image has a 120 x 80 bitmap.
		prefs().edit().putInt("last_p1_index", 4).commit(); // sequence resumes at question 5
		QuestionDetail detail = current(open(home, R.id.tv_sequ_test, QuestionPage.class));
		assertEquals(5, detail.getQuestion().id);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_image).getVisibility());
		Bitmap image = ((BitmapDrawable) detail.findViewById(R.id.tv_image).getBackground()).getBitmap();
		assertEquals(120, image.getWidth());
		assertEquals(80, image.getHeight());

		// Same relative name under the app's files directory; once this file exists it should be
		// shown instead, at 60 x 40.
		File local = new File(App.appContext.getFilesDir(), "file/0e51cc80242eb1115b304d9b594fa5fa.jpg");
		// Creates the "file" subdirectory, since FileOutputStream fails when the parent directory
		// is missing.
		local.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(local)) {
			// Only the dimensions are checked, so a blank bitmap at any JPEG quality will do.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Reopening the sequence builds a new detail view, which loads the image again and picks
		// up the new file.
		detail = current(open(home, R.id.tv_sequ_test, QuestionPage.class));
		image = ((BitmapDrawable) detail.findViewById(R.id.tv_image).getBackground()).getBitmap();
		assertEquals(60, image.getWidth());
		assertEquals(40, image.getHeight());
	}

	@Test
	public void gifIsDecodedIntoTwoFramesAndPlayed() throws Exception {
		GifDecoder decoder = new GifDecoder();
		List<Integer> events = new ArrayList<>();
		// Keeps only the frame index of each callback; the ok flag is ignored.
		decoder.setFrameListener((ok, index) -> events.add(index));
		decoder.setSource(App.appContext.getAssets().open("file/6e458c554b702bd12b7c2bd173bd29a6.gif"));
		// run() is called on the test thread, not on a new thread, so all events are recorded
		// before the asserts.
		decoder.run();
		// One event for each of the two frames, then a -1 after the last one.
		assertEquals(List.of(1, 2, -1), events);
		assertEquals(2, decoder.getFrameCount());
		assertEquals(BLUE, decoder.nextFrame().bitmap.getPixel(50, 30));
		// Each nextFrame call moves on one frame, so the second call returns the orange frame.
		assertEquals(ORANGE, decoder.nextFrame().bitmap.getPixel(50, 30));

		// Robolectric's SystemClock.sleep does not block, so the playback thread spins: go to
		// question 10 without idling the looper, then run its messages one by one.
		prefs().edit().putInt("program", 1).commit();
		// Program 1's sequence starts at question 8, so two Next clicks reach question 10, which
		// shows a GifView.
		QuestionPage practice = open(home, R.id.tv_sequ_test, QuestionPage.class);
		practice.findViewById(R.id.rl_next).performClick();
		practice.findViewById(R.id.rl_next).performClick();
		assertEquals(10, current(practice).getQuestion().id);
		GifView gif = (GifView) current(practice).findViewById(R.id.gif_image);
		Set<Integer> shown = new HashSet<>();
		// At most 1000 rounds, stopping once both colours have been seen. Each round sleeps 2 ms
		// so the playback thread can post, then runs a single main-looper task.
		for (int i = 0; i < 1000 && shown.size() < 2; i++) {
			Thread.sleep(2);
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
			// Before the first frame is posted the drawable may not be a BitmapDrawable, so it is
			// checked before reading a pixel.
			if (gif.getDrawable() instanceof BitmapDrawable)
				shown.add(((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(50, 30));
		}
		// Called before the assert, so playback is destroyed even when the colours do not match.
		gif.destroy();
		assertEquals(Set.of(BLUE, ORANGE), shown);
	}

	@Test
	public void explanationLinkOpensTheWebPage() {
		prefs().edit().putInt("last_p1_index", 3).commit(); // question 4
		QuestionPage practice = open(home, R.id.tv_sequ_test, QuestionPage.class);
		QuestionDetail detail = current(practice);
		assertEquals(4, detail.getQuestion().id);
		// A right answer to question 4 shows the explanation area, which holds the link.
		answer(practice, true);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_explain).getVisibility());
		detail.findViewById(R.id.tv_pro_explain).performClick();
		WebViewActivity web = next(practice, WebViewActivity.class);
		String url = web.getIntent().getStringExtra("url");
		// The url is passed as the assertion message, so a failure shows it.
		assertTrue(url, url.endsWith("id=5"));
		// The WebView in the new activity must have loaded exactly the url it was given.
		assertEquals(url, Shadows.shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void emptyChoicesGetHints() {
		SelectList select = open(home, R.id.tv_select_test, SelectList.class);
		// With no topic ticked, the random button shows the select_hint toast and starts no
		// activity.
		select.findViewById(R.id.bt_random).performClick();
		assertEquals(App.appContext.getString(R.string.select_hint), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(select).getNextStartedActivity());

		// Program 1's questions run 8 to 14, so index 4 is question 12, a type-2 (multiple choice)
		// question.
		prefs().edit().putInt("program", 1).putInt("last_p4index", 4).commit(); // question 12
		QuestionDetail detail = current(open(home, R.id.tv_sequ_test, QuestionPage.class));
		assertEquals(2, detail.getQuestion().type);
		// Submitting with nothing chosen only toasts; the explanation stays hidden because nothing
		// was recorded.
		detail.findViewById(R.id.bt_submit).performClick();
		assertEquals(App.appContext.getString(R.string.choose_answer), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.rl_explain).getVisibility());
	}

	/**
	 * Builds each row with a null convertView, reads its tv_summary text and returns the texts
	 * sorted. Tests therefore compare contents, not list order.
	 */
	static List<String> summaries(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(text(list.getAdapter().getView(i, null, list), R.id.tv_summary));
		return sorted(texts.toArray(new String[0]));
	}

	static List<String> sorted(String... texts) {
		// Stream.toList gives an unmodifiable list, which compares equal to any list with the same
		// elements in the same order.
		return Stream.of(texts).sorted().toList();
	}
}
