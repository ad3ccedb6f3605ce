/*
 * Shows one word at a time with its image, its text and up to two meanings. It then speaks the
 * word four times, alternating man and woman voices, and ends with the Korean meaning.
 * activateStep derives text widths from the screen height and starts a single-round word
 * enumeration. initViewControls fills the views for each word, and handleStepMessage maps codes 1
 * to 5 to a voice file and a view to blink.
 */
package app.syvivia.lecture.step;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureStep;
import app.syvivia.lecture.StepEnumWordBase;
import app.syvivia.lecture.WordInfo;
import app.util.AudioManager;
import app.util.FileUtil;
import app.util.ImageUtil;
import app.util.TextViewUtil;

import ixvetec.syvivia.lecture2343.R;

public class StepStudy  extends StepEnumWordBase implements LectureStep {
	public static final String STEP_ID = "study";
	
	/**
	 * The order is man, woman, man, woman, meaning; isLastActionStep relies on
	 * ACTION_STEP_SPEAK_MEANING being the highest code.
	 */
	protected final int ACTION_STEP_SPEAK_WORD_MAN1 = 1;
	protected final int ACTION_STEP_SPEAK_WORD_WOMAN1 = 2;
	protected final int ACTION_STEP_SPEAK_WORD_MAN2 = 3;
	protected final int ACTION_STEP_SPEAK_WORD_WOMAN2 = 4;
	protected final int ACTION_STEP_SPEAK_MEANING = 5;
	
	/**
	 * Width limits handed to TextViewUtil.adjustTextSize; both are set in activateStep before any
	 * word is shown.
	 */
	protected float layoutMaxWidth;
	protected float layoutMeaningMaxWidth;

	@Override
	public void handleStepMessage(int step) {
		// Stays 0, so neither playback nor the fallback advance waits.
		long delayTime = 0;
		String filename = "";
		int targetViewId= 0;
		switch(step) {
		case ACTION_STEP_SPEAK_WORD_MAN1:
			filename = words[currentWord].mmFiles.manStandardVoice;
			targetViewId = R.id.word_text;
			break;
		case ACTION_STEP_SPEAK_WORD_MAN2:
			filename = words[currentWord].mmFiles.manStandardVoice;
			targetViewId = R.id.word_text;
			break;
		case ACTION_STEP_SPEAK_WORD_WOMAN1:
			filename = words[currentWord].mmFiles.womanStandardVoice;
			targetViewId = R.id.word_text;
			break;
		case ACTION_STEP_SPEAK_WORD_WOMAN2:
			filename = words[currentWord].mmFiles.womanStandardVoice;
			targetViewId = R.id.word_text;
			break;
		case ACTION_STEP_SPEAK_MEANING:
			filename = words[currentWord].mmFiles.koreanVoice;
			targetViewId = R.id.meaning_layer_1;
			break;
		}
		
		// The target view blinks only when the audio starts; otherwise the sequence advances
		// without blinking.
		if(this.playLectureAudioFile(filename, delayTime))
			blinkView(targetViewId);
		else
			doNextActionStep(delayTime);
	}
	
	@Override
	public int initViewControls(Activity parentActivity, WordInfo word) {
		
		ImageView imgView = (ImageView)parentActivity.findViewById(R.id.image);
		// FIT_XY stretches the bitmap to fill the view whatever its aspect ratio.
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		String fileName = "class_" + (currentLecture+1) + "/image/" + word.mmFiles.image;
		fileName = FileUtil.replaceExtName(fileName, "evd");
		ImageUtil.setImageViewBitmapFromFile(fileName, imgView, ConfigManager.getInstance().getBaseFolder());
		
		TextView tv= null;
		
		// Word
		tv= (TextView)parentActivity.findViewById(R.id.word_text);
		tv.setText(word.wordName);
		// 36 dip is the starting size passed to adjustTextSize along with layoutMaxWidth.
		TextViewUtil.adjustTextSize(tv, TypedValue.COMPLEX_UNIT_DIP, 36.0f, layoutMaxWidth);
		
		// 의미 1
		if(word.meanings.length>0) {
			// A non-empty part of speech gets a trailing period; a null or empty one leaves the
			// bold tag empty, so the text then begins with a space.
			String lecture_parts = (word.meanings[0].parts!=null && word.meanings[0].parts.length()>0) ? word.meanings[0].parts + "." : "";
			tv= (TextView)parentActivity.findViewById(R.id.meaning_1);
			// For parts n and meaning apple, this gives a white bold n. followed by a space and
			// apple.
			String meaningStr = "<font color='#ffffff'>"
					+ "<b>" + lecture_parts + "</b>"
					+ "</font>";
			meaningStr += " " + word.meanings[0].meaning;
			tv.setText(Html.fromHtml(meaningStr));
			TextViewUtil.adjustTextSize(tv, TypedValue.COMPLEX_UNIT_DIP, 18.0f, layoutMeaningMaxWidth);			
		} else {
			// With no meanings, the whole first meaning layer is hidden.
			View meanLayout = parentActivity.findViewById(R.id.meaning_layer_1);
			meanLayout.setVisibility(View.INVISIBLE);
		}
		
		if(word.meanings.length>1) {
			// This layer is made visible again because the else branch hides it for a one-meaning
			// word, and later words reuse the same view.
			parentActivity.findViewById(R.id.meaning_layer_2).setVisibility(View.VISIBLE);
			String lecture_parts = (word.meanings[1].parts!=null && word.meanings[1].parts.length()>0) ? word.meanings[1].parts + "." : "";
			tv= (TextView)parentActivity.findViewById(R.id.meaning_2);
			String meaningStr = "<font color='#ffffff'>"
					+ "<b>" + lecture_parts + "</b>"
					+ "</font>";
			meaningStr += " " + word.meanings[1].meaning;
			tv.setText(Html.fromHtml(meaningStr));
			TextViewUtil.adjustTextSize(tv, TypedValue.COMPLEX_UNIT_DIP, 18.0f, layoutMeaningMaxWidth);
		} else {
			View meanLayout = parentActivity.findViewById(R.id.meaning_layer_2);
			meanLayout.setVisibility(View.INVISIBLE);
		}
		
		// Codes start at 1, so the sequence begins before the first man voice.
		return ACTION_STEP_START;
	}

	@Override
	public boolean isLastActionStep() {
		// Becomes true only once actionStep goes past 5, at 6 or higher.
		return actionStep > ACTION_STEP_SPEAK_MEANING;
	}
	
	@Override
	public void activateStep(String stateString, boolean toLastWord) {
		int h = ConfigManager.getInstance().getScreenHeight();
		
		// h is an int, so the halving truncates: a height of 801 gives (801-52)/2 = 374, and 354
		// for the meaning width.
		layoutMaxWidth = (h-52)/2;
		layoutMeaningMaxWidth = (h-52)/2-20;
				
		// One round per word.
		this.initStepEnumWord(1, true, stateString, toLastWord);
		gotoNextWord();
	}

	@Override
	public void deactivateStep() {
		// Stops playback and clears queued step messages, so nothing fires after the step is left.
		AudioManager.getInstance().stop();
		removeMessages(ACTION_TYPE_STEP);
	}

	@Override
	public String getCurrentStateInfo() {
		return getStateString();
	}
	
	@Override
	public boolean useChunk() {
		return true;
	}

	@Override
	public int getStepNameResourceId() {
		return R.string.step_name_study;
	}
	
	@Override
	public int getViewLayoutId() {
		return R.layout.lecture_step_study;
	}
	
	@Override
	public String getStepId() {
		return STEP_ID;
	}
	
	@Override
	public int getIntroImageResourceId() {
		return R.drawable.intro_study;
	}
	
	@Override
	public int getIntroMP3ResourceId() {
		return R.raw.intro_study;
	}
	
	@Override
	public void pause() {
		pauseStep();
	}
	
	@Override
	public void resume() {
		resumeStep();
	}
	
	@Override
	public boolean showControls() {
		return true;
	}
	
	@Override
	public void onFling() {
		gotoNextWord();
	}
	
	@Override
	public void onBackFling() {
		gotoPrevWord();
	}

}
