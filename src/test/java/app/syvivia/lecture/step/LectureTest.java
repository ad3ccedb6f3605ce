/*
 * Drives lecture 1 of the sample package through the running app under Robolectric. The helpers
 * enter the lecture from the list, read the current LectureStep from LectureManager and wait until
 * a given step class shows a given word. Sounds are kept short so that steps advance within brief
 * idles. The tests run a whole lecture with some wrong answers and check the summary, move with
 * buttons and flings, pause and resume, and keep progress over Back and over a new activity. The
 * last test checks that changeWordOrder keeps every word.
 */
package app.syvivia.lecture.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.LectureStep;
import app.syvivia.lecture.StudyInfo;
import app.syvivia.lecture.WordInfo;
import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.EVViewManager.StepType;
import app.util.AudioManager;
import ixvetec.syvivia.lecture2343.AppTestBase;
import ixvetec.syvivia.lecture2343.R;

public class LectureTest extends AppTestBase {

	/** Every sound plays for 100 ms. */
	private void playSounds() {
		// A 100 ms duration for every data source keeps each clip short, so the steps waiting on
		// voices move on within small idles.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** From the list into lecture 1, through word selection and Start. */
	private void enterLecture(boolean newStudy) throws Exception {
		// Row 0 is lecture 1. A new study first passes word selection through its ok button; a
		// lecture in progress goes straight to Start.
		clickListItem(0);
		if (newStudy)
			click(R.id.ok);
		// Start's ok button becomes visible only after onLectureOpen reports success, which can
		// come later, so the test polls for it.
		waitFor(() -> visible(activity.findViewById(R.id.ok)));
		click(R.id.ok);
		assertEquals(StepType.Lecture, EVViewManager.getInstance().getCurrentStep());
	}

	private static LectureStep step() {
		return LectureManager.getInstance().getCurrentLectureStep();
	}

	private boolean inIntro() {
		// The test treats the presence of step_image as a step intro being shown; its absence
		// means the words themselves are on screen.
		return activity.findViewById(R.id.step_image) != null;
	}

	private void waitForWord(Class<?> stepClass, String word) throws InterruptedException {
		waitFor(() -> stepClass.isInstance(step()) && !inIntro() && word.equals(text(R.id.word_text)));
	}

	private void fling(float velocityX) {
		// A negative velocity ends the gesture left of where it began (300 to 100) and moves
		// forward; a positive one ends at 500 and moves back, as the flings below show.
		activity.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, velocityX < 0 ? 100 : 500, 100, 0), velocityX, 0);
		idle(0);
	}

	@Test
	public void wholeLectureRunsEveryStepToTheFinalSummary() throws Exception {
		playSounds();
		launchWithPackage();
		enterLecture(true);

		List<String> steps = new ArrayList<>();
		boolean stemsShown = false, clueShown = false, imageAnimated = false;
		int right = 0, wrong = 0;
		while (!(step() instanceof StepFinal)) {
			LectureStep step = step();
			String name = step.getClass().getSimpleName();
			// Only a change of step class is recorded, so several passes through one step add its
			// name once.
			if (steps.isEmpty() || !steps.get(steps.size() - 1).equals(name))
				steps.add(name);

			VideoView video = (VideoView) activity.findViewById(R.id.video);
			// A video the step waits on is finished by calling its completion listener directly.
			if (video != null && shadowOf(video).getOnCompletionListener() != null)
				shadowOf(video).getOnCompletionListener().onCompletion(null);
			if (step instanceof StepRemind && !inIntro()) {
				stemsShown |= visible(activity.findViewById(R.id.lex_analyze_panel));
				clueShown |= visible(activity.findViewById(R.id.clue_analyze_panel));
			}
			if (step instanceof StepRepeat && !inIntro())
				imageAnimated |= !shadowOf((View) activity.findViewById(R.id.image)).getAnimations().isEmpty();
			// A test step is waiting for a choice while its answerView exists but is not visible;
			// the answer count runs across all test steps.
			if (step instanceof StepTestBase && ((StepTestBase) step).answerView != null && !visible(((StepTestBase) step).answerView)) {
				View answer = ((StepTestBase) step).answerView;
				View card = (View) answer.getParent();
				// Every fourth answer, counting from the first, is made wrong: if all 18 answers
				// pass through here, counts 0, 4, 8, 12 and 16 give 5 wrong and 13 right.
				if ((right + wrong) % 4 == 0) {
					// a wrong card: another visible card of the same table
					View table = (View) card.getParent().getParent();
					for (int id : new int[] {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.word1, R.id.word2, R.id.word3, R.id.word4}) {
						View other = table.findViewById(id);
						if (other != null && other != card && visible(other)) {
							card = other;
							break;
						}
					}
					wrong++;
				} else {
					right++;
				}
				card.performClick();
			}
			idle(50);
		}
		steps.add("StepFinal");

		assertEquals(Arrays.asList("StepConcentration", "StepStudy", "StepRemind", "StepRepeat", "StepTest",
				"StepStudy", "StepRemind", "StepRepeat", "StepTest", "StepTotalRepeat", "StepTotalTest", "StepFinal"), steps);
		assertTrue(stemsShown && clueShown && imageAnimated);
		assertEquals(18, right + wrong);
		assertEquals("1 강 6 단어", text(R.id.line_1));
		assertTrue(text(R.id.line_2).matches("학습 시간 \\d+분 \\d+초"));
		// The rate uses integer division: 13 right of 18 gives 1300 / 18 = 72, followed by
		// "(13/18)".
		assertEquals("정답률 " + (right * 100 / 18) + "% (" + right + "/18)", text(R.id.line_3));
		assertEquals("학습 횟수 1회", text(R.id.line_4));

		click(R.id.restart);
		assertEquals(StepType.WordSelection, EVViewManager.getInstance().getCurrentStep());
		StudyInfo studyInfo = LectureManager.getInstance().getSelectedLecture().getStudyInfo();
		HashSet<Boolean> selections = new HashSet<>();
		for (WordInfo word : LectureManager.getInstance().getSelectedLecture().getWords()) {
			// After restart, a word is preselected exactly when the study info marks it as failed;
			// two distinct values show that some words are selected and some are not.
			assertEquals(studyInfo.isFailedWord(word), word.studyNow);
			selections.add(word.studyNow);
		}
		assertEquals(2, selections.size());
	}

	@Test
	public void buttonsAndFlingsMoveBetweenWordsAndSteps() throws Exception {
		playSounds();
		launchWithPackage();
		enterLecture(true);

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// the concentration intro is skipped with its button
		assertTrue(inIntro());
		click(R.id.image);
		assertTrue(step() instanceof StepConcentration && !inIntro());
		// At the first word of the first step, both prev and a backward fling stay in
		// StepConcentration.
		click(R.id.prev);
		fling(500);
		assertTrue(step() instanceof StepConcentration);

		// skip leaves the concentration words for the next step's intro, which shows that step's
		// name.
		click(R.id.skip);
		assertTrue(step() instanceof StepStudy && inIntro());
		assertEquals(string(R.string.step_name_study), text(R.id.text));
		fling(-500);
		waitForWord(StepStudy.class, "export");
		click(R.id.skip);
		waitForWord(StepStudy.class, "unbelievable");
		// its second meaning shows, though the word before had one
		assertTrue(visible(activity.findViewById(R.id.meaning_layer_2)));
		fling(500);
		waitForWord(StepStudy.class, "export");
		// prev from the first study word goes back into the previous step, past its intro.
		click(R.id.prev);
		assertTrue(step() instanceof StepConcentration && !inIntro());

		// The 500 clicks only cap the loop; it stops as soon as StepFinal is current.
		for (int i = 0; i < 500 && !(step() instanceof StepFinal); i++)
			click(R.id.skip);
		assertTrue(step() instanceof StepFinal);
		click(R.id.select);
		assertEquals(StepType.Main, EVViewManager.getInstance().getCurrentStep());
	}

	/** A new study of lecture 1, past the intros, at its first word. */
	private void studyFirstWord() throws Exception {
		playSounds();
		launchWithPackage();
		enterLecture(true);
		click(R.id.image);
		click(R.id.skip);
		fling(-500);
		waitForWord(StepStudy.class, "export");
	}

	@Test
	public void pauseHoldsTheStepUntilResume() throws Exception {
		studyFirstWord();

		// Pausing swaps the pause button for resume; ten simulated seconds later the word is still
		// the same.
		click(R.id.pause);
		assertTrue(ConfigManager.getInstance().isPaused());
		assertTrue(visible(activity.findViewById(R.id.resume)) && !visible(activity.findViewById(R.id.pause)));
		idle(10000);
		assertEquals("export", text(R.id.word_text));

		// the word's first voice was due while paused; after resume all five clips still play
		int[] plays = {0};
		// Counting starts only now, so all five clips counted are played after resume.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			plays[0]++;
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		click(R.id.resume);
		assertTrue(visible(activity.findViewById(R.id.pause)) && !visible(activity.findViewById(R.id.resume)));
		waitForWord(StepStudy.class, "unbelievable");
		assertEquals(5, plays[0]);
	}

	@Test
	public void backDialogSavesProgressAndTheLectureResumesAtTheSavedWord() throws Exception {
		studyFirstWord();
		click(R.id.skip);
		waitForWord(StepStudy.class, "unbelievable");

		pressBack();
		// Back shows the exit dialog; its positive button saves progress and returns to the list.
		assertEquals(string(R.string.alert_exit_message), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(StepType.Main, EVViewManager.getInstance().getCurrentStep());
		// the word's pending next action is dropped with the lecture
		idle(5000);
		assertEquals(StepType.Main, EVViewManager.getInstance().getCurrentStep());

		// With false, the lecture in progress skips word selection and resumes at the saved word.
		enterLecture(false);
		waitForWord(StepStudy.class, "unbelievable");
	}

	@Test
	public void newActivityRestoresSavedProgress() throws Exception {
		studyFirstWord();
		click(R.id.skip);
		waitForWord(StepStudy.class, "unbelievable");

		// killed after backgrounding: only onSaveInstanceState has run, and the lecture runs no more
		controller.pause().stop().saveInstanceState(new Bundle());
		((Handler) step()).removeCallbacksAndMessages(null);
		AudioManager.getInstance().stop();
		// Clearing the singletons and launching again plays the part of a new process, so the only
		// progress left is what the old activity saved.
		resetSingletons();
		launch();
		waitForStep(StepType.Main);
		assertEquals(StudyInfo.StudyState.Studying, LectureManager.getInstance().getLectures()[0].getStudyInfo().getStudyState());
		enterLecture(false);
		waitForWord(StepStudy.class, "unbelievable");
	}

	@Test
	public void wordOrderForTheTotalTestIsAPermutationForEveryLectureSize() {
		// Sizes from 1 to 45 words; a set equal to the input with no null in it shows that every
		// distinct word object survives the reordering.
		for (int count = 1; count <= 45; count++) {
			WordInfo[] words = new WordInfo[count];
			for (int i = 0; i < count; i++)
				words[i] = new WordInfo();
			List<WordInfo> reordered = Arrays.asList(LectureManager.changeWordOrder(words));
			assertEquals(new HashSet<>(Arrays.asList(words)), new HashSet<>(reordered));
			assertFalse(reordered.contains(null));
		}
	}
}
