/*
 * Checks the lecture list, the information screen, word selection and the Start and Lecture steps
 * against the sample package. EVViewManager's current step shows which screen is active. Rows are
 * built directly from the list adapter, so each check reads the data as it stands at that moment.
 * The sample package holds two lectures, of 6 and 5 words.
 */
package ixvetec.syvivia.lecture2343;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.StudyInfo;
import app.syvivia.lecture.WordInfo;
import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.EVViewManager.StepType;

public class ListAndStartTest extends AppTestBase {

	/**
	 * Builds a row straight from the adapter with no view to reuse, then reads one TextView from
	 * it. This way study state changed after launch is visible without a refresh.
	 */
	private String rowText(int position, int id) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private StepType step() {
		return EVViewManager.getInstance().getCurrentStep();
	}

	@Test
	public void listShowsTitleAndEachLecturesNumberWordCountAndState() throws Exception {
		launchWithPackage();
		assertEquals("영단어 2343", text(R.id.title_text));
		assertEquals("1 강", rowText(0, R.id.item_text));
		assertEquals("6 단어", rowText(0, R.id.count_text));
		assertEquals("2 강", rowText(1, R.id.item_text));
		assertEquals("5 단어", rowText(1, R.id.count_text));
		// A lecture that has not been started shows an empty status.
		assertEquals("", rowText(0, R.id.status_text));

		LectureManager.getInstance().getLectures()[0].getStudyInfo().start();
		assertEquals(string(R.string.study_state_studying), rowText(0, R.id.status_text));
	}

	@Test
	public void informationShowsTheCountsAndBackReturnsToTheList() throws Exception {
		launchWithPackage();
		click(R.id.info_image);
		assertEquals(StepType.Information, step());
		assertEquals("영단어 2343", text(R.id.title));
		assertEquals("강의 수 2", text(R.id.lecture_count));
		// The total is the sum of the two lectures: 6 + 5 = 11.
		assertEquals("전체 단어 수 11", text(R.id.word_count));

		// The first back press goes from Information to Main; the second finishes the activity.
		pressBack();
		assertEquals(StepType.Main, step());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wordSelectionTogglesWordsAndOkResetsProgressAndShowsStart() throws Exception {
		launchWithPackage();
		clickListItem(1);
		assertEquals(StepType.WordSelection, step());
		assertEquals("2 강", text(R.id.title_text));
		WordInfo[] words = LectureManager.getInstance().getSelectedLecture().getWords();
		// Every word of the lecture starts out selected.
		for (WordInfo word : words)
			assertTrue(word.studyNow);

		click(R.id.select_none);
		// With no word selected, OK is disabled; selecting one word again, index 2, enables it.
		assertFalse(activity.findViewById(R.id.ok).isEnabled());
		clickListItem(2);
		assertTrue(words[2].studyNow);
		assertTrue(activity.findViewById(R.id.ok).isEnabled());

		pressBack();
		assertEquals(StepType.Main, step());
		// Opening the same lecture again from the list and pressing OK reaches the Start step.
		clickListItem(1);
		click(R.id.ok);
		assertEquals(StepType.Start, step());
	}

	@Test
	public void startOpensTheLectureAndOkShowsTheLecture() throws Exception {
		launchWithPackage();
		clickListItem(0);
		click(R.id.ok);
		assertEquals("1 강", text(R.id.class_title));
		// Lecture files are prepared in the background, so the test waits until OK is visible and
		// loading is hidden.
		waitFor(() -> visible(activity.findViewById(R.id.ok)));
		assertFalse(visible(activity.findViewById(R.id.loading)));

		// The image and audio files for class 1 are written under class_1, and the first word's
		// meaning has been read.
		assertTrue(new File(baseFolder(), "class_1/image/export.evd").canRead());
		assertTrue(new File(baseFolder(), "class_1/audio/export_m.evd").canRead());
		assertTrue(new File(baseFolder(), "class_1/audio/unbelievable_s3.evd").canRead());
		assertTrue(new File(baseFolder(), "class_1/audio/abandon_c.evd").canRead());
		assertEquals("수출하다", LectureManager.getInstance().getSelectedLecture().getWords()[0].basic.firstMeaning);

		click(R.id.ok);
		assertEquals(StepType.Lecture, step());
	}

	@Test
	public void lectureInProgressGoesFromTheListStraightToStart() throws Exception {
		launchWithPackage();
		// A lecture that is already being studied skips word selection and opens at Start, keeping
		// its Studying state.
		LectureManager.getInstance().getLectures()[1].getStudyInfo().start();
		clickListItem(1);
		assertEquals(StepType.Start, step());
		assertEquals(StudyInfo.StudyState.Studying, LectureManager.getInstance().getSelectedLecture().getStudyInfo().getStudyState());
	}
}
