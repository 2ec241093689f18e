/*
 * Shows one quiz question in a scrolling view and handles answering it. setQuestion stores the
 * question, decides between single and multiple choice from its type, and calls bindViews, which
 * looks up the child views, fills in text and image, and clears every option. Each option row
 * keeps its selected state as a Boolean tag. getSelectedAnswer turns those tags into a letter
 * string, and submitAnswer grades it, updates the question's UserData record through App, colours
 * the rows and notifies the OnFinishListener. The view's own tag must hold the question's Integer
 * index before setQuestion is called.
 */
package com.ixrevia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevia.App;
import com.ixrevia.db.Question;
import com.ixrevia.db.UserData;
import com.ixrevia.gif.GifView;
import com.ixrevia.util.AppUtils;
import com.ixrevia.util.FileUtils;
import com.ixrevia.util.Logger;
import com.lweht.zuvgfojszks.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QuestionDetail extends ScrollView implements View.OnClickListener {
	/**
	 * Stays null until setQuestion. bindViews returns early while it is null, so the call from
	 * onFinishInflate only binds views once a question was already set.
	 */
	private Question question;
	private Context context;
	private TextView title, result, explain, statistics, proExplain;
	private RelativeLayout item1Layout, item2Layout, item3Layout, item4Layout,
			resultLayout, explainLayout, submitLayout, imageLayout;
	private Button option1Button, option2Button, option3Button, option4Button,
			submitButton, favoriteButton;
	private ImageView resultImage;
	private TextView jpgImage;
	private GifView gifImage;
	/**
	 * Called after an answer is stored on the question, so the owner can react, for example by
	 * moving on or saving progress.
	 */
	private OnFinishListener listener;

	/**
	 * True for question types 0 and 1. Taps on those submit at once and use radio-style drawables,
	 * while other types use checkbox drawables and a submit button.
	 */
	private boolean singleAnswer;
	private boolean readOnly;//只读（提交后仍然可以选择答案）

	public QuestionDetail(Context context) {
		this(context, null);
	}

	public QuestionDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		singleAnswer = false;
		readOnly=false;
	}

	public void setListener(OnFinishListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the selection in the row's tag, which getSelectedAnswer later reads, and restyles the
	 * row and its button. Any view other than rows 2 to 4 falls back to option1Button, so callers
	 * must pass one of the four option rows.
	 */
	private void updateOptionState(View item, boolean selected) {
		item.setTag(Boolean.valueOf(selected));
		Button button = option1Button;
		if (item.equals(item2Layout))
			button = option2Button;
		else if (item.equals(item3Layout))
			button = option3Button;
		else if (item.equals(item4Layout))
			button = option4Button;
		if (selected) {
			if (singleAnswer)
				button.setBackgroundResource(R.drawable.bt_selected);
			else
				button.setBackgroundResource(R.drawable.bt_checked);
			item.setBackgroundResource(R.drawable.btn_selected);
		} else {
			if (singleAnswer)
				button.setBackgroundResource(R.drawable.bt_unselect);
			else
				button.setBackgroundResource(R.drawable.bt_uncheck);
			item.setBackgroundResource(R.drawable.btn_default);
		}
	}

	/**
	 * Returns null when the question has no image type or opening fails. The caller owns the
	 * stream and must close or hand it on.
	 */
	private InputStream openImageStream() {
		InputStream stream = null;
		if (question.imageType.length() != 0) {
			// The file name is a hash built from the question id, so downloaded files and bundled
			// assets share one naming scheme.
			final String imageName = AppUtils.md5("jzs" + question.id + "#$F2"
					+ (question.id + 20120501));
			String relativePath = "file/" + imageName + "." + question.imageType;
			String localPath = App.appContext.getFilesDir().getAbsolutePath()
					+ "/" + relativePath;
			try {
				// A copy in the app's files directory takes precedence; otherwise the asset
				// bundled under the same relative path is opened.
				if (FileUtils.pathExists(localPath))// local file exists
					stream = new FileInputStream(localPath);
				else
					stream = context.getAssets().open(relativePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return stream;
	}

	private void bindViews() {
		if (question == null)
			return;
		title = (TextView) findViewById(R.id.tv_question_title);
		imageLayout = (RelativeLayout) findViewById(R.id.rl_image);
		jpgImage = (TextView) findViewById(R.id.tv_image);
		gifImage = (GifView) findViewById(R.id.gif_image);
		item1Layout = (RelativeLayout) findViewById(R.id.rl_item1);
		item2Layout = (RelativeLayout) findViewById(R.id.rl_item2);
		item3Layout = (RelativeLayout) findViewById(R.id.rl_item3);
		item4Layout = (RelativeLayout) findViewById(R.id.rl_item4);
		option1Button = (Button) findViewById(R.id.bt_item1);
		option2Button = (Button) findViewById(R.id.bt_item2);
		option3Button = (Button) findViewById(R.id.bt_item3);
		option4Button = (Button) findViewById(R.id.bt_item4);
		TextView itemText1 = (TextView) findViewById(R.id.tv_item1);
		TextView itemText2 = (TextView) findViewById(R.id.tv_item2);
		TextView itemText3 = (TextView) findViewById(R.id.tv_item3);
		TextView itemText4 = (TextView) findViewById(R.id.tv_item4);
		statistics = (TextView) findViewById(R.id.tv_statistics);
		explain = (TextView) findViewById(R.id.tv_explain);
		proExplain = (TextView) findViewById(R.id.tv_pro_explain);
		resultLayout = (RelativeLayout) findViewById(R.id.rl_result);
		resultImage = (ImageView) findViewById(R.id.iv_result);
		result = (TextView) findViewById(R.id.tv_result);
		submitButton = (Button) findViewById(R.id.bt_submit);
		submitLayout = (RelativeLayout) findViewById(R.id.rl_submit);
		submitLayout.setVisibility(VISIBLE);
		explainLayout = (RelativeLayout) findViewById(R.id.rl_explain);
		favoriteButton = (Button) findViewById(R.id.bt_favorite);
		favoriteButton.setOnClickListener(this);
		UserData item = App.getItemById(question.id);
		if (item != null && item.favorite) {
			favoriteButton.setBackgroundResource(R.drawable.btn_favorite);
			favoriteButton.setText(R.string.remove_favorite);
		} else {
			favoriteButton.setBackgroundResource(R.drawable.btn_default);
			favoriteButton.setText(R.string.add_favorite);
		}
		// Unboxes the view's tag, so it throws if no Integer index was set before setQuestion. A
		// tag of 4 gives a title starting "5. ".
		int index = (Integer) getTag();
		title.setText((index + 1) + ". " + question.content);
		String imageType = question.imageType;
		if (imageType.length() == 0) {
			imageLayout.setVisibility(GONE);
		} else {
			// The gif branch passes the open stream to GifView.loadStream and does not close it
			// here, unlike the jpg branch below.
			if (imageType.contains("gif")) {
				jpgImage.setVisibility(GONE);
				InputStream inputStream = openImageStream();
				if (inputStream != null)
					gifImage.loadStream(inputStream);
			} else if (imageType.contains("jpg")) {
				gifImage.setVisibility(View.GONE);
				InputStream inputStream = openImageStream();
				Bitmap bitmap = null;
				if (inputStream != null) {
					bitmap = BitmapFactory.decodeStream(inputStream);
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					// The decoded bitmap belongs to this view; onDetachedFromWindow recycles it
					// through the background drawable set below.
					BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					ViewGroup.LayoutParams params = jpgImage.getLayoutParams();
					// The bitmap's pixel size is passed in as dp, so the image grows with screen
					// density.
					params.width = AppUtils.dpToPx((float) width);
					params.height = AppUtils.dpToPx((float) height);
					jpgImage.setBackgroundDrawable(bmpDrawable);
					jpgImage.setLayoutParams(params);
					imageLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		item1Layout.setOnClickListener(this);
		item2Layout.setOnClickListener(this);
		item3Layout.setOnClickListener(this);
		item4Layout.setOnClickListener(this);
		// Gives every row a Boolean false tag, which getSelectedAnswer and onClick rely on when
		// they unbox the tags.
		resetOptions();
		// A blank option text hides its row, so a question with only options A and B shows two
		// rows.
		if (question.optionA.length() > 0)
			itemText1.setText(question.optionA);
		else
			item1Layout.setVisibility(View.GONE);
		if (question.optionB.length() > 0)
			itemText2.setText(question.optionB);
		else
			item2Layout.setVisibility(View.GONE);
		if (question.optionC.length() > 0)
			itemText3.setText(question.optionC);
		else
			item3Layout.setVisibility(GONE);
		if (question.optionD.length() > 0)
			itemText4.setText(question.optionD);
		else
			item4Layout.setVisibility(GONE);
		submitButton.setOnClickListener(this);
		// Single-choice questions submit on tap and read-only views do not grade, so neither needs
		// the submit button.
		if (singleAnswer || this.readOnly)
			submitLayout.setVisibility(View.GONE);
		explainLayout.setVisibility(View.GONE);
		String text = AppUtils.getString(R.string.explain) + ":\n";
		text += question.explanation;
		explain.setText(text);
		// The extra-explanation link is only clickable when an explanation id above zero exists;
		// otherwise it is hidden.
		if (question.explainId>0)
			proExplain.setOnClickListener(this);
		else
			proExplain.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	private void resetOptions() {
		item1Layout.setTag(Boolean.valueOf(false));
		item2Layout.setTag(Boolean.valueOf(false));
		item3Layout.setTag(Boolean.valueOf(false));
		item4Layout.setTag(Boolean.valueOf(false));
		item1Layout.setBackgroundResource(R.drawable.btn_default);
		item2Layout.setBackgroundResource(R.drawable.btn_default);
		item3Layout.setBackgroundResource(R.drawable.btn_default);
		item4Layout.setBackgroundResource(R.drawable.btn_default);
		int resId = R.drawable.bt_unselect;
		if (!singleAnswer)
			resId = R.drawable.bt_uncheck;
		option1Button.setBackgroundResource(resId);
		option2Button.setBackgroundResource(resId);
		option3Button.setBackgroundResource(resId);
		option4Button.setBackgroundResource(resId);
	}

	public Question getQuestion() {
		return this.question;
	}

	/**
	 * Requires a non-null question. singleAnswer must be set before bindViews, because
	 * resetOptions inside it picks drawables from that flag.
	 */
	public void setQuestion(Question question) {
		this.question = question;
		this.singleAnswer = ((this.question.type == 0) || (this.question.type == 1));
		bindViews();
	}

	/**
	 * An empty text leaves the statistics view in its current state rather than hiding it.
	 */
	public void showStatistics(String text) {
		if (text.length() > 0) {
			statistics.setVisibility(VISIBLE);
			statistics.setText(text);
		}
	}

	/**
	 * Clears earlier highlighting, marks the given letters, and, unless readOnly is passed,
	 * records the attempt in UserData.
	 */
	public void submitAnswer(String answer, boolean readOnly) {
		Logger.debug("QuestionDetail", "onAnswer " + answer);
		// The stored key is normalised so it can be compared letter for letter with answer.
		String rightAnswer = Question.normalizeAnswer(question.answerKey);
		resetOptions();
		List<Button> chosenOptions = new ArrayList<Button>();
		List<RelativeLayout> chosenOptionLayouts = new ArrayList<RelativeLayout>();
		// Every chosen letter is highlighted and its option collected.
		// Characters other than A to D are ignored.
		for (int i = 0; i < answer.length(); i++) {
			String option = answer.substring(i, i + 1);
			if (option.equals("A")) {
				updateOptionState(item1Layout, true);
				chosenOptions.add(option1Button);
				chosenOptionLayouts.add(item1Layout);
			} else if (option.equals("B")) {
				updateOptionState(item2Layout, true);
				chosenOptions.add(option2Button);
				chosenOptionLayouts.add(item2Layout);
			} else if (option.equals("C")) {
				updateOptionState(item3Layout, true);
				chosenOptions.add(option3Button);
				chosenOptionLayouts.add(item3Layout);
			} else if (option.equals("D")) {
				updateOptionState(item4Layout, true);
				chosenOptions.add(option4Button);
				chosenOptionLayouts.add(item4Layout);
			}
		}
		// A question with no stored record gets a fresh one keyed by its id, which App.addItem
		// then stores.
		UserData item = App.getItemById(question.id);
		if (item == null) {
			item = new UserData();
			item.id = question.id;
		}
		if (!readOnly) {
			item.answer = answer;
			// Each graded submission counts as one attempt; a right answer also raises rightTimes,
			// while a wrong one stamps wrongTime with the current time.
			item.totalTimes++;
			// The comparison is a plain string match, so the letters must be in the same order as
			// Question.normalizeAnswer's result. getSelectedAnswer always builds them A to D, for
			// example "AC".
			item.wrong = !rightAnswer.equals(answer);
			if (item.wrong)
				item.wrongTime = System.currentTimeMillis();
			else
				item.rightTimes++;
			// A negative state means not yet answered, so only the first graded outcome is kept.
			// Wrong then right leaves answerState at 0.
			if (question.answerState < 0)
				question.answerState = item.wrong ? 0 : 1;
			App.addItem(item);
		}
		// 保存答案并通知监听器; a submission always notifies, as a multiple choice is already stored
		if (!readOnly || !answer.equals(question.userAnswer)) {
			question.userAnswer = answer;
			if (listener != null)
				listener.onFinish();
		}
		// This branch reads the field set by setReadOnly, not the readOnly parameter, so
		// showCorrectAnswer still colours the rows when the field is false.
		if (!this.readOnly){
			if (!singleAnswer)
				submitLayout.setVisibility(View.GONE);
			explainLayout.setVisibility(View.VISIBLE);
			if (item.wrong) {
				// Chosen rows turn red first and correct rows are painted green afterwards, so a
				// chosen row that is also correct ends green. Answer "AB" against key "AC" leaves
				// A green, B red and C green.
				for (int l = 0; l < chosenOptions.size(); l++) {
					chosenOptions.get(l).setBackgroundResource(
							R.drawable.answer_wrong);
					chosenOptionLayouts.get(l).setBackgroundResource(
							R.drawable.btn_red);
				}
				for (int j = 0; j < rightAnswer.length(); j++) {
					String option = rightAnswer.substring(j, j + 1);
					if (option.equals("A")) {
						item1Layout.setBackgroundResource(R.drawable.btn_green);
						option1Button.setBackgroundResource(R.drawable.answer_right);
					} else if (option.equals("B")) {
						item2Layout.setBackgroundResource(R.drawable.btn_green);
						option2Button.setBackgroundResource(R.drawable.answer_right);
					} else if (option.equals("C")) {
						item3Layout.setBackgroundResource(R.drawable.btn_green);
						option3Button.setBackgroundResource(R.drawable.answer_right);
					} else if (option.equals("D")) {
						item4Layout.setBackgroundResource(R.drawable.btn_green);
						option4Button.setBackgroundResource(R.drawable.answer_right);
					}
				}
			} else {
				for (int l = 0; l < chosenOptions.size(); l++) {
					chosenOptions.get(l).setBackgroundResource(
							R.drawable.answer_right);
					chosenOptionLayouts.get(l).setBackgroundResource(
							R.drawable.btn_green);
				}
			}}
	}

	public void setReadOnly(boolean readOnly){
		this.readOnly=readOnly;
	}
	
	/**
	 * Passing true shows the key without touching the stored statistics. The listener fires only
	 * when the key differs from the current user answer.
	 */
	public void showCorrectAnswer() {
		String rightAnswer = Question.normalizeAnswer(question.answerKey);
		submitAnswer(rightAnswer, true);
		resultLayout.setVisibility(View.GONE);
	}

	/**
	 * An empty user answer lets single-choice taps through the already-answered check in onClick
	 * again.
	 */
	public void clearAnswer() {
		resultLayout.setVisibility(View.GONE);
		explainLayout.setVisibility(View.GONE);
		question.userAnswer = "";
		resetOptions();
	}

	/**
	 * Letters come out in fixed order A, B, C, D, whatever order the rows were tapped in, so the
	 * result has zero to four letters.
	 */
	public String getSelectedAnswer() {
		String selectedAnswer = "";
		if ((Boolean) item1Layout.getTag())
			selectedAnswer += "A";
		if ((Boolean) item2Layout.getTag())
			selectedAnswer += "B";
		if ((Boolean) item3Layout.getTag())
			selectedAnswer += "C";
		if ((Boolean) item4Layout.getTag())
			selectedAnswer += "D";

		return selectedAnswer;
	}

	@Override
	public void onClick(View view) {
		boolean selected;
		// An empty selection only shows a toast, so a multiple-choice question is never graded
		// without at least one letter.
		if (view.equals(submitButton)) {
			String selectedAnswer = getSelectedAnswer();
			if (selectedAnswer.length() == 0) {
				Toast.makeText(context, R.string.choose_answer,
						Toast.LENGTH_SHORT).show();
			} else {
				submitAnswer(selectedAnswer, false);
			}
		} else if (view.equals(item1Layout)
				|| view.equals(item2Layout)
				|| view.equals(item3Layout)
				|| view.equals(item4Layout)) {
			// The two answered checks are skipped in read-only mode, so the options stay
			// selectable there. A single-choice question counts as answered once it has a user
			// answer; a multiple-choice one counts as answered once submitAnswer has hidden the
			// submit layout.
			if (singleAnswer && (question.userAnswer.length() > 0) && !this.readOnly) { // 单选，且已经提交答案
				Logger.debug("QuestionDetail", "question already answered!");
				return;
			} else if (!singleAnswer && submitLayout.getVisibility() == GONE  && !readOnly) { // 多选，且已经提交答案
				Logger.debug("QuestionDetail", "question already answered!");
				return;
			}
			// update state
			if ((Boolean) view.getTag())
				selected = false;
			else
				selected = true;
			view.setTag(Boolean.valueOf(selected));
			// In single choice every row is cleared before the tapped row is set, so at most one
			// letter is selected.
			if (singleAnswer)
				resetOptions();
			updateOptionState(view, selected);
			String selectedAnswer = getSelectedAnswer();
			if (singleAnswer) {// auto submit answer
				submitAnswer(selectedAnswer, false);
			} else {
				// Multiple-choice selections are kept on the question as they change but are
				// graded only when submit is pressed.
				question.userAnswer = selectedAnswer;
			}
		} else if (view.equals(proExplain)) {
			String url = "http://app.examquiz.example/jieshi.asp?id="
					+ question.explainId;
			Intent intent = new Intent();
			// The page address carries the question's explanation id and opens in WebViewActivity.
			intent.putExtra("url", url);
			intent.setClass(context, WebViewActivity.class);
			context.startActivity(intent);
		} else if (view.equals(favoriteButton)) {
			// Favourite status lives on the same UserData record as the answer statistics, so a
			// missing record is created here too.
			UserData item = App.getItemById(question.id);
			if (item == null) {
				item = new UserData();
				item.id = question.id;
			}
			if (!item.favorite) {
				item.favorite = true;
				item.favoriteTime = System.currentTimeMillis();
				App.addItem(item);
				favoriteButton.setBackgroundResource(R.drawable.btn_favorite);
				favoriteButton.setText(R.string.remove_favorite);
				Toast.makeText(context, R.string.stared, Toast.LENGTH_SHORT)
						.show();
			} else {
				item.favorite = false;
				// Clearing favoriteTime to zero goes with favorite being false.
				item.favoriteTime = 0;
				App.addItem(item);
				Toast.makeText(context, R.string.unstar, Toast.LENGTH_SHORT)
						.show();
				favoriteButton.setBackgroundResource(R.drawable.btn_default);
				favoriteButton.setText(R.string.add_favorite);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the gif and the jpg bitmap that bindViews decoded, since both belong to this
		// view only.
		gifImage.destroy();
		Drawable drawable = jpgImage.getBackground();
		if (drawable != null) {
			// The cast assumes the background is still the BitmapDrawable that bindViews set.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Binding here only takes effect if a question was set before inflation finished;
		// otherwise setQuestion binds later.
		bindViews();
	}
}
