/*
 * Runs a listening quiz over a lecture's words. For each word it lays out up to four cards, one
 * for the word and the rest for random other lecture words, then plays the word's voice four
 * times, hiding one bubble per play. A click on a card, or the end of the plays, leads to the
 * result code. That code reveals the correct card's panel, records the outcome in the lecture's
 * StudyInfo and plays a correct or wrong sound. initStepTestBase must run before initViewControls,
 * because it binds the bubbles, sets imageCount and studyInfo and picks the card table.
 */
package app.syvivia.lecture.step;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureInfo;
import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.StepEnumWordBase;
import app.syvivia.lecture.StudyInfo;
import app.syvivia.lecture.WordInfo;
import app.util.AudioManager;
import app.util.FileUtil;
import app.util.ImageUtil;
import app.util.TextViewUtil;

import ixvetec.syvivia.lecture2343.R;

import java.util.LinkedList;
import java.util.Random;

public abstract class StepTestBase extends StepEnumWordBase implements OnClickListener {
	/**
	 * Codes 1 to 4 are the four plays and 5 is the result; onClick jumps straight to 5.
	 */
	public static final int ACTION_STEP_SPEAK_1 = 1;
	public static final int ACTION_STEP_SPEAK_2 = 2;
	public static final int ACTION_STEP_SPEAK_3 = 3;
	public static final int ACTION_STEP_SPEAK_4 = 4;
	public static final int ACTION_STEP_SPEAK_RESULT = 5;	
	
	protected StudyInfo studyInfo;

	/**
	 * Four card slots, rebound to the image table or the word table by the init layer methods;
	 * bubbles holds the four play markers.
	 */
	protected View []wordLayers = new View[4];
	protected View []bubbles = new View[4];

	/**
	 * Panel of the card holding the correct word; onClick compares clicks to it by reference.
	 */
	protected View answerView;
	protected int imageCount;


	/**
	 * Reset to false for each word and set true only by a click on the answer card, so a word with
	 * no click is recorded as wrong.
	 */
	protected boolean isCorrect;	

	/**
	 * The activity must already be set in ConfigManager, since the card width dimensions are read
	 * here.
	 */
	public StepTestBase() {
		Activity activity = ConfigManager.getInstance().getActivity();
		Resources res = activity.getResources();
		maxLayoutWidth = res.getDimensionPixelSize(R.dimen.unit_test_layout_max_width);
		maxInnerLayoutWidth = res.getDimensionPixelSize(R.dimen.unit_test_inner_layout_max_width);
	}

	
	@Override
	public void handleStepMessage(int step) {		
		String filename = "";
		long delayTime = 0;
		
		// Each play hides its own bubble, so the bubbles count down the four plays, and each play
		// uses a 500 ms delay.
		switch(step) {
		case ACTION_STEP_SPEAK_1:
			filename = words[currentWord].mmFiles.manStandardVoice;
			bubbles[0].setVisibility(View.INVISIBLE);
			delayTime = 500;
			break;
		case ACTION_STEP_SPEAK_2:
			filename = words[currentWord].mmFiles.womanStandardVoice;
			bubbles[1].setVisibility(View.INVISIBLE);
			delayTime = 500;
			break;
		case ACTION_STEP_SPEAK_3:
			filename = words[currentWord].mmFiles.manStandardVoice;
			bubbles[2].setVisibility(View.INVISIBLE);
			delayTime = 500;
			break;
		case ACTION_STEP_SPEAK_4:
			filename = words[currentWord].mmFiles.womanStandardVoice;
			bubbles[3].setVisibility(View.INVISIBLE);
			delayTime = 500;
			break;
		case ACTION_STEP_SPEAK_RESULT: {
			// The correct card is revealed whether the answer was right or wrong.
			answerView.setVisibility(View.VISIBLE);
			
			boolean result = false;
			
			if(isCorrect) {
				studyInfo.addTestResult(words[currentWord], true);
				result = AudioManager.getInstance().playFromResource(R.raw.test_correct, this);
			} else {
				studyInfo.addTestResult(words[currentWord], false);
				result = AudioManager.getInstance().playFromResource(R.raw.test_wrong, this);
			}
			// If the feedback sound does not start, the step advances directly.
			if(!result) {
				doNextActionStep(delayTime);
			}
			// Returns so the lecture voice playback below is skipped for the result.
			return;
		}
		}
		
		if(!this.playLectureAudioFile(filename, delayTime))
			doNextActionStep(delayTime);
	}

	@Override
	public int initViewControls(Activity parentActivity, WordInfo word) {
		Random rnd = ConfigManager.getInstance().getRandom(); 

		// The answer slot is a random index below imageCount, e.g. 0 to 3 with four cards.
		int idx = rnd.nextInt(imageCount);
		isCorrect = false;

		if(repeatStep==1)
			initStep2Layers();

		// Seeding the list with the answer keeps the distractors distinct from it and from each
		// other.
		LinkedList<Object> selectedList = new LinkedList<Object>();
		selectedList.add(word);

		LectureInfo lectureInfo = LectureManager.getInstance().getCurrentLecture();
		WordInfo lectureWords[] = lectureInfo.getWords();
		
		for(int i=0;i<imageCount;i++) {
			View panel = wordLayers[i].findViewById(R.id.panel);
			// Every panel starts hidden; only answerView's panel is shown at the result code.
			panel.setVisibility(View.INVISIBLE);

			WordInfo showWord;
			if(i==idx) {
				showWord = word;
				answerView = panel;
			} else {
				// Draws until an unused word appears, which requires the lecture to hold enough
				// distinct words for the imageCount slots.
				while(true) {
					showWord = lectureWords[rnd.nextInt(lectureWords.length)];
					if(!selectedList.contains(showWord)) break;
				}
				selectedList.add(showWord);		
			}

			if(repeatStep==0) {
				setStep1View(i, showWord);
			} else {
				setStep2View(i, showWord);
			}
		}

		// All four bubbles are reset, including those of hidden slots.
		for(int i=0;i<4;i++) {
			bubbles[i].setVisibility(View.VISIBLE);
		}

		return ACTION_STEP_START;
	}

	@Override
	public boolean isLastActionStep() {
		return actionStep>ACTION_STEP_SPEAK_RESULT;
	}

	/**
	 * Card text width limits in pixels, read from dimension resources in the constructor.
	 */
	protected float maxLayoutWidth;
	protected float  maxInnerLayoutWidth;

	protected void setStep1View(int idx, WordInfo word) {
		View layout = wordLayers[idx];
		
		// 카드 단어
		TextView textView = (TextView)layout.findViewById(R.id.word_text);
		textView.setText(word.wordName);
		// Both card texts start at 14.4 dip and are fitted to the inner width.
		TextViewUtil.adjustTextSize(textView, TypedValue.COMPLEX_UNIT_DIP, 14.4f, maxInnerLayoutWidth);

		// 카드 의미
		textView = (TextView)layout.findViewById(R.id.meaning);
		textView.setText(word.basic.firstMeaning);
		TextViewUtil.adjustTextSize(textView, TypedValue.COMPLEX_UNIT_DIP, 14.4f, maxInnerLayoutWidth);

		// 카드 이미지
		String fileName = "class_" + (currentLecture+1) + "/image/" + word.mmFiles.image;
		Activity activity = ConfigManager.getInstance().getActivity();
		// The image is set as the whole card layer's background.
		ImageUtil.setViewBackgroundFromFile(activity, FileUtil.replaceExtName(fileName, "evd"), layout , ConfigManager.getInstance().getBaseFolder());
	}

	protected void setStep2View(int idx, WordInfo word) {
		View layout = wordLayers[idx];
		
		// 카드 단어 의미
		TextView textView = (TextView)layout.findViewById(R.id.meaning);
		// In word-card mode, the meaning is written on the layer and again inside its panel; every
		// text starts at 18 dip against maxLayoutWidth.
		textView.setText(word.basic.firstMeaning);
		TextViewUtil.adjustTextSize(textView, TypedValue.COMPLEX_UNIT_DIP, 18.0f, maxLayoutWidth);

		// 카드 안쪽
		layout = layout.findViewById(R.id.panel);

		// 카드 단어
		textView = (TextView)layout.findViewById(R.id.word_text);
		TextViewUtil.adjustTextSize(textView, TypedValue.COMPLEX_UNIT_DIP, 18.0f, maxLayoutWidth);
		textView.setText(word.wordName);

		// 카드 의미
		textView = (TextView)layout.findViewById(R.id.meaning);
		textView.setText(word.basic.firstMeaning);
		TextViewUtil.adjustTextSize(textView, TypedValue.COMPLEX_UNIT_DIP, 18.0f, maxLayoutWidth);
	}	

	@Override
	public void onClick(View theView) {
		// Clicks count only while codes 1 to 4 run; before the first play, at the result or after
		// it, they are ignored.
		if(actionStep>=ACTION_STEP_SPEAK_RESULT || actionStep<ACTION_STEP_SPEAK_1)
			return;

		// Stops the current play so it does not overlap the result sound.
		AudioManager.getInstance().stop();

		View clickView = theView.findViewById(R.id.panel);

		if(clickView==answerView)
			isCorrect = true;

		// Setting actionStep to 4, the code just below ACTION_STEP_SPEAK_RESULT, skips any
		// remaining plays.
		actionStep = ACTION_STEP_SPEAK_4;

		this.doNextActionStep(0);
	}

	protected void initStepTestBase(int repeatStepCount, boolean useChunk, String stateString, boolean toLastWord) {
		this.initStepEnumWord(repeatStepCount, useChunk, stateString, toLastWord);
		
		// Words are reordered through LectureManager.changeWordOrder after the enumeration setup.
		words = LectureManager.changeWordOrder(words);

		Activity parentActivity = ConfigManager.getInstance().getActivity();
		bubbles[0] = parentActivity.findViewById(R.id.empty_bubble1);
		bubbles[1] = parentActivity.findViewById(R.id.empty_bubble2);
		bubbles[2] = parentActivity.findViewById(R.id.empty_bubble3);
		bubbles[3] = parentActivity.findViewById(R.id.empty_bubble4);

		LectureInfo lectureInfo = LectureManager.getInstance().getCurrentLecture();
		imageCount = lectureInfo.getWords().length;
		// Example: a 3-word lecture gives 3 cards and hides slot 3, while a 10-word lecture gives
		// 4.
		if(imageCount>=4) imageCount = 4;

		studyInfo = lectureInfo.getStudyInfo();

		// Binds the card table for the current round; any repeatStep other than 0 or 1 binds none.
		switch (repeatStep) {
			case 0:
				initStep1Layers();
				break;
			case 1:
				initStep2Layers();
				break;
		}		
	}

	protected void initStep1Layers() {
		Activity parentActivity = ConfigManager.getInstance().getActivity();
		
		View layout = parentActivity.findViewById(R.id.image_table);
		layout.setVisibility(View.VISIBLE);
		// Only one of the two tables is visible at a time.
		parentActivity.findViewById(R.id.word_table).setVisibility(View.INVISIBLE);

		wordLayers[0] = layout.findViewById(R.id.image1);
		wordLayers[0].setOnClickListener(this);

		wordLayers[1] = layout.findViewById(R.id.image2);
		wordLayers[1].setOnClickListener(this);

		wordLayers[2] = layout.findViewById(R.id.image3);
		wordLayers[2].setOnClickListener(this);

		wordLayers[3] = layout.findViewById(R.id.image4);
		wordLayers[3].setOnClickListener(this);

		// Counts down from slot 3 and hides every slot at or above imageCount; with four cards the
		// loop never runs.
		for(int i=3;i>=imageCount;i--)
			wordLayers[i].setVisibility(View.INVISIBLE);
	}
	
	protected void initStep2Layers() {
		Activity parentActivity = ConfigManager.getInstance().getActivity();
		
		View layout = parentActivity.findViewById(R.id.word_table);
		layout.setVisibility(View.VISIBLE);
		parentActivity.findViewById(R.id.image_table).setVisibility(View.INVISIBLE);

		wordLayers[0] = layout.findViewById(R.id.word1);
		wordLayers[0].setOnClickListener(this);

		wordLayers[1] = layout.findViewById(R.id.word2);
		wordLayers[1].setOnClickListener(this);

		wordLayers[2] = layout.findViewById(R.id.word3);
		wordLayers[2].setOnClickListener(this);

		wordLayers[3] = layout.findViewById(R.id.word4);
		wordLayers[3].setOnClickListener(this);

		for(int i=3;i>=imageCount;i--)
			wordLayers[i].setVisibility(View.INVISIBLE);
	}
	
	public abstract boolean isTotalTestStep();	
}
