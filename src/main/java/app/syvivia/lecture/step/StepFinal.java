/*
 * Builds the lecture summary screen shown at the end of a lecture. activateStep marks the current
 * lecture completed through LectureManager. It then fills four panel lines by replacing bracketed
 * placeholders in string resources with values from the lecture's words and StudyInfo. It wires
 * two buttons: both reset the current study info, then one returns to word selection and the other
 * to the main view. The class is also the buttons' touch listener, swapping their images on press
 * and release, and the step has no pausing, controls or fling actions.
 */
package app.syvivia.lecture.step;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.LectureStep;
import app.syvivia.lecture.StudyInfo;
import app.syvivia.lecture.WordInfo;
import app.syvivia.main_ui.EVViewManager;

import ixvetec.syvivia.lecture2343.R;

public class StepFinal implements LectureStep, View.OnTouchListener {

	public static final String STEP_ID = "final";
	
	public String getStepId() {
		return STEP_ID;
	}

	public int getStepNameResourceId() {
		return R.string.step_name_final;
	}

	public int getViewLayoutId() {
		return R.layout.lecture_step_final;
	}

	public int getIntroImageResourceId() {
		// Returns 0 where the other steps return an intro image id.
		return 0;
	}

	public int getIntroMP3ResourceId() {
		return 0;
	}

	public void activateStep(String stateInfo, boolean toLastWord) {
		
		Activity activity = ConfigManager.getInstance().getActivity();
		Resources resources = activity.getResources();
		LectureManager lm = LectureManager.getInstance();
		// The lecture index is zero-based, so it is shown plus one; index 0 appears as lecture 1.
		int lectureIndex = lm.getCurrentLectureIndex();
		
		WordInfo[] words = lm.getCurrentLecture().getWords();
		StudyInfo studyInfo = lm.getCurrentLecture().getStudyInfo();
		
		// 학습 단위 정보
		View panel = activity.findViewById(R.id.panel);
		
		// lecture completed
		lm.completeLecture();
		
		String formatString;
		
		// line1 : [lecture_num], [word_count]
		TextView line1 = (TextView)panel.findViewById(R.id.line_1);
		formatString = resources.getString(R.string.var_studied_lecture);
		formatString = formatString.replace("[lecture_num]", Integer.toString(lectureIndex + 1));
		// The word count is simply the length of the current lecture's word array.
		formatString = formatString.replace("[word_count]", Integer.toString(words.length));
		line1.setText(formatString);
		
		// Lecture completed.
		TextView completed = (TextView)activity.findViewById(R.id.completed);
		completed.setText(resources.getString(R.string.ui_step_final_completed));
		
		// line2 : [minute], [second]
		TextView line2 = (TextView)panel.findViewById(R.id.line_2);
		// Study time is divided by 1000 to get whole seconds, then split into minutes and
		// remainder; 125000 gives 125 seconds, shown as 2 minutes 5 seconds.
		long timeInSeconds = studyInfo.getStudyTime() / 1000;
		formatString = resources.getString(R.string.var_studied_time);
		formatString = formatString.replace("[minute]", Long.toString(timeInSeconds/60L));
		formatString = formatString.replace("[second]", Long.toString(timeInSeconds % 60L));
		line2.setText(formatString);
		
		// line3 : [percent], [correct], [total]
		TextView line3 = (TextView)panel.findViewById(R.id.line_3);
		int testCount = studyInfo.getTotalTestCount();
		int correctCount = studyInfo.getCorrectTestCount();
		int percent = 0;
		
		
		// With no tests taken, the percentage stays 0 instead of dividing by zero. Integer
		// division truncates, so 7 correct of 9 gives 700 / 9 = 77.
		if (testCount > 0) {
			percent = correctCount * 100 / testCount;
		}
		
		formatString = resources.getString(R.string.var_test_result);
		formatString = formatString.replace("[percent]", Integer.toString(percent));
		formatString = formatString.replace("[correct]", Integer.toString(correctCount));
		formatString = formatString.replace("[total]", Integer.toString(testCount));
		line3.setText(formatString);
		
		// line4 : [count]
		TextView line4 = (TextView)panel.findViewById(R.id.line_4);
		formatString = resources.getString(R.string.var_study_count);
		formatString = formatString.replace("[count]", Integer.toString(studyInfo.getStudyCount()));
		line4.setText(formatString);
		
		// lecture restart button
		ImageButton restart = (ImageButton)activity.findViewById(R.id.restart);
		// The touch listener only swaps images; because onTouch returns false, the click listener
		// below still receives the click.
		restart.setOnTouchListener(this);
		restart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Study info is reset before the view changes, so the next pass through the
				// lecture starts from fresh counts.
				LectureManager.getInstance().getCurrentLecture().getStudyInfo().resetCurrentStudyInfo();
				EVViewManager.getInstance().setCurrentStep(EVViewManager.StepType.WordSelection);
			}
		});
		
		// lecture selection button
		ImageButton select = (ImageButton)activity.findViewById(R.id.select);
		select.setOnTouchListener(this);
		select.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LectureManager.getInstance().getCurrentLecture().getStudyInfo().resetCurrentStudyInfo();
				// Same reset as restart, but this switches to the main view instead of word
				// selection.
				EVViewManager.getInstance().setCurrentStep(EVViewManager.StepType.Main, 1);
			}
		});		
		
	}

	public void deactivateStep() {
	}

	public String getCurrentStateInfo() {
		return "";
	}
	
	public boolean useChunk() {
		return false;
	}
	
	public void pause() {
	}

	public void resume() {
	}
	
	public boolean showControls() {
		// Unlike the other lecture steps, this one returns false.
		return false;
	}

	/**
	 * Swaps each button to its pressed image on ACTION_DOWN and back on ACTION_UP, matching on the
	 * view id. Other views and actions are ignored. Returning false leaves the event unconsumed,
	 * so normal click handling still runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		switch(v.getId()) {
		case R.id.restart:
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ImageButton)v).setImageResource(R.drawable.restart_btn_down);
				break;
				
			case MotionEvent.ACTION_UP:
				((ImageButton)v).setImageResource(R.drawable.restart_btn);
				break;
			}
			break;
		case R.id.select:
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ImageButton)v).setImageResource(R.drawable.lecture_selection_btn_down);
				break;
				
			case MotionEvent.ACTION_UP:
				((ImageButton)v).setImageResource(R.drawable.lecture_selection_btn);
				break;
			}
			break;			
		}
		
		return false;
	}

	public void onFling() {
	}

	public void onBackFling() {
	}
}
