/*
 * Sets up the shared quiz logic with one round and chunking on, reports itself as not the total
 * test and maps swipes to word navigation; StepTestBase supplies all the quiz behavior.
 */
package app.syvivia.lecture.step;

import app.syvivia.lecture.LectureStep;
import app.util.AudioManager;

import ixvetec.syvivia.lecture2343.R;

public class StepTest extends StepTestBase implements LectureStep {
	public static final String STEP_ID = "test";

	@Override
	public void activateStep(String stateString, boolean toLastWord) {
		// initStepTestBase also reorders the words and binds the bubbles and card slots before the
		// first word is shown.
		this.initStepTestBase(1, true, stateString, toLastWord);
		gotoNextWord();
	}

	@Override
	public void deactivateStep() {
		// Stops audio and drops queued step messages, so no play or result fires after leaving.
		AudioManager.getInstance().stop();
		removeMessages(ACTION_TYPE_STEP);
	}

	@Override
	public String getCurrentStateInfo() {
		return this.getStateString();
	}
	
	@Override
	public boolean useChunk() {
		return true;
	}

	@Override
	public int getStepNameResourceId() {
		return R.string.step_name_test;
	}
	
	@Override
	public int getViewLayoutId() {
		return R.layout.lecture_step_test;
	}
	
	@Override
	public String getStepId() {
		return STEP_ID;
	}
	
	@Override
	public int getIntroImageResourceId() {
		return R.drawable.intro_test;
	}
	
	@Override
	public int getIntroMP3ResourceId() {
		return R.raw.intro_test;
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
	public boolean isTotalTestStep() {
		return false;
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
