/*
 * Runs a word review that takes each word through three rounds, showing one of the meaning, word
 * or image views at a time while a matching voice plays. activateStep binds the three views and
 * starts a three-round word enumeration. initViewControls fills the views for a word and returns
 * the start code of the round selected by repeatStep. handleStepMessage then gets each action
 * code, swaps the visible view, picks a voice file and advances at once if playback does not
 * start. The rounds use separate code ranges (0–4, 10–14, 20–23), which isLastActionStep uses to
 * find each round's end.
 */
package app.syvivia.lecture.step;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureStep;
import app.syvivia.lecture.StepEnumWordBase;
import app.syvivia.lecture.WordInfo;
import app.util.AudioManager;
import app.util.FileUtil;
import app.util.ImageUtil;

import ixvetec.syvivia.lecture2343.R;

public class StepRepeat extends StepEnumWordBase implements LectureStep {
	public static final String STEP_ID = "remind";
	
	/**
	 * Round 1 plays the meaning with the Korean voice, then the image with the man's voice, then
	 * the image with the woman's voice and a zoom animation.
	 */
	public static final int ACTION_STEP_REPEAT_1_START = 0;
	public static final int ACTION_STEP_REPEAT_1_MEANING = 1;
	public static final int ACTION_STEP_REPEAT_1_IMAGE_STATIC = 2;
	public static final int ACTION_STEP_REPEAT_1_IMAGE_ANI = 3;
	public static final int ACTION_STEP_REPEAT_1_END = 4;
	
	/**
	 * Round 2 codes, offset by 10: word (man), image (woman), animated image (man).
	 */
	public static final int ACTION_STEP_REPEAT_2_START = 10;
	public static final int ACTION_STEP_REPEAT_2_WORD = 11;
	public static final int ACTION_STEP_REPEAT_2_IMAGE_STATIC = 12;
	public static final int ACTION_STEP_REPEAT_2_IMAGE_ANI = 13;
	public static final int ACTION_STEP_REPEAT_2_END = 14;
	
	/**
	 * Round 3 has no END code; isLastActionStep treats any code past ACTION_STEP_REPEAT_3_MEANING
	 * as the end.
	 */
	public static final int ACTION_STEP_REPEAT_3_START = 20;
	public static final int ACTION_STEP_REPEAT_3_WORD = 21;
	public static final int ACTION_STEP_REPEAT_3_IMAGE_STATIC = 22;
	public static final int ACTION_STEP_REPEAT_3_MEANING = 23;


	/**
	 * Bound in activateStep; initViewControls and every show method dereference these, so they are
	 * null until it runs.
	 */
	protected TextView wordView;
	protected TextView meaningView;
	protected ImageView imageView;
	

	@Override
	public void handleStepMessage(int step) {
		// Always 0 here, so neither playback nor the fallback advance is delayed.
		long delayTime = 0;
        boolean isImageAni = false;
		
		String filename = "";		
		// Only spoken codes have a case; START and END codes leave the filename empty and the
		// visible view unchanged.
		switch(step) {
		case ACTION_STEP_REPEAT_1_MEANING:
			filename = words[currentWord].mmFiles.koreanVoice;
			showMeaning();
			break;
		case ACTION_STEP_REPEAT_1_IMAGE_STATIC:
			filename = words[currentWord].mmFiles.manStandardVoice;
			showImage();
			break;
		case ACTION_STEP_REPEAT_1_IMAGE_ANI:
			filename = words[currentWord].mmFiles.womanStandardVoice;
			showImage();
			isImageAni = true;
			break;
		case ACTION_STEP_REPEAT_2_WORD:
			filename = words[currentWord].mmFiles.manStandardVoice;
			showWord();
			break;
		case ACTION_STEP_REPEAT_2_IMAGE_STATIC:
			filename = words[currentWord].mmFiles.womanStandardVoice;
			showImage();
			break;
		case ACTION_STEP_REPEAT_2_IMAGE_ANI:
			filename = words[currentWord].mmFiles.manStandardVoice;
			showImage();
			isImageAni = true;
			break;
		case ACTION_STEP_REPEAT_3_WORD:
			filename = words[currentWord].mmFiles.manStandardVoice;
			showWord();
			break;
		case ACTION_STEP_REPEAT_3_IMAGE_STATIC:
			filename = words[currentWord].mmFiles.womanStandardVoice;
			showImage();
			break;
		case ACTION_STEP_REPEAT_3_MEANING:
			filename = words[currentWord].mmFiles.koreanVoice;
			showMeaning();
			break;
		}
		
		// Runs after showImage has made the image visible, and only for the two IMAGE_ANI codes.
		if(isImageAni)
			imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), R.anim.ani_image_size));
		
		// If playLectureAudioFile reports false, the sequence moves on at once, so a voice that
		// does not play does not stall the round.
		if(!this.playLectureAudioFile(filename, delayTime))
			doNextActionStep(delayTime);
	}
	
	@Override
	public int initViewControls(Activity activity, WordInfo word) {
		// All three views get their content up front; later codes only toggle which one is
		// visible.
		wordView.setText(word.wordName);
		meaningView.setText(word.basic.firstMeaning);
		// 이미지
		String fileName = "class_" + (currentLecture+1) + "/image/" + word.mmFiles.image;
		// The path uses the one-based lecture folder, e.g. currentLecture 0 gives class_1/image/
		// plus the word's image name, before replaceExtName is applied with evd.
		fileName = FileUtil.replaceExtName(fileName, "evd");
		ImageUtil.setImageViewBitmapFromFile(fileName, imageView, ConfigManager.getInstance().getBaseFolder());

		int nextActionStep = 0;
		// Round 1 opens on the meaning and rounds 2 and 3 on the word; a repeatStep outside 0 to 2
		// returns 0 and leaves visibility untouched.
		switch(repeatStep) {
		case 0:
			nextActionStep = ACTION_STEP_REPEAT_1_START;
			showMeaning();
			break;
		case 1:
			nextActionStep = ACTION_STEP_REPEAT_2_START;
			showWord();
			break;
		case 2:
			nextActionStep = ACTION_STEP_REPEAT_3_START;
			showWord();
			break;
		}
		
		return nextActionStep;
	}
	
	
		
	/**
	 * Round 1 ends at code 4 or above and round 2 at 14 or above; round 3 ends only once the code
	 * exceeds 23. Any other repeatStep gives false.
	 */
	@Override
	public boolean isLastActionStep() {
		boolean result = false;
		switch(repeatStep) {
		case 0:
			result = (actionStep>=ACTION_STEP_REPEAT_1_END); 
			break;
		case 1:
			result = (actionStep>=ACTION_STEP_REPEAT_2_END); 
			break;
		case 2:
			result = (actionStep>ACTION_STEP_REPEAT_3_MEANING); 
			break;
		}
				
		return result;
	}

	@Override
	public void activateStep(String stateString, boolean toLastWord) {
		// The views are resolved from the current activity first, so the fields are set before the
		// enumeration starts.
		Activity activity = ConfigManager.getInstance().getActivity();
		meaningView = (TextView) activity.findViewById(R.id.meaning);
		wordView = (TextView) activity.findViewById(R.id.word_text);
		imageView = (ImageView) activity.findViewById(R.id.image);
		
		// 3번 반복함
		this.initStepEnumWord(3, true, stateString, toLastWord);
		gotoNextWord();
	}

	@Override
	public void deactivateStep() {
		// Stopping audio and dropping queued ACTION_TYPE_STEP messages keeps a pending action from
		// changing views after the step is left.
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
		return R.string.step_name_repeat;
	}
	
	@Override
	public int getViewLayoutId() {
		return R.layout.lecture_step_repeat;
	}
	
	@Override
	public String getStepId() {
		return STEP_ID;
	}

	@Override
	public int getIntroImageResourceId() {
		return R.drawable.intro_repeat;
	}
	
	@Override
	public int getIntroMP3ResourceId() {
		return R.raw.intro_repeat;
	}
	
	/**
	 * Each show method makes one view VISIBLE and the other two INVISIBLE, which keeps their
	 * layout space so the screen does not shift.
	 */
	void showMeaning() {
		meaningView.setVisibility(View.VISIBLE);
		wordView.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.INVISIBLE);
	}
	
	void showWord() {
		wordView.setVisibility(View.VISIBLE);
		meaningView.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.INVISIBLE);
	}
	
	void showImage() {
		imageView.setVisibility(View.VISIBLE);
		wordView.setVisibility(View.INVISIBLE);
		meaningView.setVisibility(View.INVISIBLE);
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
	
	/**
	 * A forward swipe moves to the next word and a back swipe to the previous one.
	 */
	@Override
	public void onFling() {
		gotoNextWord();
	}
	
	@Override
	public void onBackFling() {
		gotoPrevWord();
	}
}
