/*
 * Runs the whole-lecture test by reusing StepTestBase: activateStep initializes it with a count of
 * 2 and the saved state string, then moves to the first word. isTotalTestStep returns true and
 * useChunk returns false for callers that check them. Deactivation stops audio and clears queued
 * step messages, and flings move between words.
 */
package app.syvivia.lecture.step;

import app.syvivia.lecture.LectureStep;
import app.util.AudioManager;

import ixvetec.syvivia.lecture2343.R;

public class StepTotalTest extends StepTestBase implements LectureStep
{
	public static final String STEP_ID = "total_test";
	
	public int getStepNameResourceId(){return R.string.step_name_total_test;};
	public int getViewLayoutId(){return R.layout.lecture_step_test;};
	public boolean useChunk(){return false;}
	public boolean isTotalTestStep() {return true;}
	
	public void activateStep(String stateString, boolean toLastWord)
	{
		initStepTestBase(2, false, stateString, toLastWord);
		gotoNextWord();
	}

	public void deactivateStep()
	{
		AudioManager.getInstance().stop();
		removeMessages(ACTION_TYPE_STEP);
	}
	
	public String getCurrentStateInfo()
	{
		return getStateString(); 
	}	
	
	public String getStepId() {return STEP_ID;}
	
	public int getIntroImageResourceId(){return R.drawable.intro_total_test;}
	public int getIntroMP3ResourceId(){return R.raw.intro_total_test;}	
	
	public void pause() {pauseStep();}
	public void resume() {resumeStep();}	
	
	public boolean showControls() {return true;}
	public void onFling() {gotoNextWord();}
	public void onBackFling() {gotoPrevWord();}
}
