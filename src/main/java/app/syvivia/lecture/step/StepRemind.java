/*
 * Narrates each word in a lecture chunk as a timed sequence of audio clips and highlighted views.
 * A word with lexical stems gets a sequence of its stems, a stem comment, the word and its
 * meaning. A word with no stems gets the word, its meaning and a colour-coded clue sentence. For
 * each word, initViewControls fills the matching panel and returns the first action step of that
 * sequence. handleStepMessage then plays one clip per step and blinks the related view, moving on
 * at once when nothing plays, and isLastActionStep reports when the sequence is finished. Word
 * navigation, message scheduling and saved state come from StepEnumWordBase, which activateStep,
 * the flings and pause/resume drive.
 */
package app.syvivia.lecture.step;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureStep;
import app.syvivia.lecture.StepEnumWordBase;
import app.syvivia.lecture.WordInfo;
import app.util.AudioManager;
import app.util.TextViewUtil;

import ixvetec.syvivia.lecture2343.R;

public class StepRemind extends StepEnumWordBase implements LectureStep {

	public static final String STEP_ID = "remind";
	
	/**
	 * Pixel width that every stem text is fitted to by adjustTextSize; it is read from a dimension
	 * resource in activateStep.
	 */
	protected float 
		lexLayoutMaxWidth;

	/**
	 * Codes 0 to 6 form the stem sequence and 10 to 13 the clue sequence. Neither START code has a
	 * case in handleStepMessage.
	 */
	protected final int 
		ACTION_STEP_SPEAK_LEX_START = 0,
		ACTION_STEP_SPEAK_LEX_LEX1 = 1,
		ACTION_STEP_SPEAK_LEX_LEX2 = 2,
		ACTION_STEP_SPEAK_LEX_LEX3 = 3,
		ACTION_STEP_SPEAK_LEX_DESC = 4,
		ACTION_STEP_SPEAK_LEX_WORD = 5,
		ACTION_STEP_SPEAK_LEX_MEANING = 6,
		
		ACTION_STEP_SPEAK_CLUE_START = 10,
		ACTION_STEP_SPEAK_CLUE_WORD = 11,
		ACTION_STEP_SPEAK_CLUE_MEANING = 12,
		ACTION_STEP_SPEAK_CLUE_CLUE = 13;
	
	/**
	 * True while the current word has no stems. initViewControls sets it, and isLastActionStep
	 * reads it to choose which sequence end applies.
	 */
	protected boolean
		isClue;
	
	public StepRemind() {
		isClue = false;
	}
	
	@Override
	public void handleStepMessage(int step) {
		String audioFile = "";
		int blinkViewId = 0;
		// blinkTime is 0 on every path, so both playback and the advance to the next step get 0.
		long blinkTime = 0;
		
		switch(step) {
		case ACTION_STEP_SPEAK_LEX_LEX1:
			audioFile = words[currentWord].lexStems[0].voiceStem;
			blinkViewId = R.id.lex_layout_1;
			break;
			
		case ACTION_STEP_SPEAK_LEX_LEX2:
			// With one stem there is no second stem to speak.
			if (words[currentWord].lexStems.length > 1)
				audioFile = words[currentWord].lexStems[1].voiceStem;
			
			// Two stems are laid out with the second in slot 3, so lex_layout_3 blinks for it;
			// with three or more stems the second sits in lex_layout_2.
			if (words[currentWord].lexStems.length > 2) {
				blinkViewId = R.id.lex_layout_2;
			}
			else {
				blinkViewId = R.id.lex_layout_3;
			}
			break;
			
		case ACTION_STEP_SPEAK_LEX_LEX3:
			// Only a third stem gives this step a clip and a view; otherwise the file stays empty
			// and no view blinks.
			if (words[currentWord].lexStems.length > 2) {
				audioFile = words[currentWord].lexStems[2].voiceStem;
				blinkViewId = R.id.lex_layout_3;
			}
			break;
			
		case ACTION_STEP_SPEAK_LEX_DESC:
			audioFile = words[currentWord].mmFiles.voiceStemComment;
			break;
			
		// The word step swaps the stem breakdown panel for the composed-word panel, which
		// initViewControls left invisible.
		case ACTION_STEP_SPEAK_LEX_WORD:
			ConfigManager.getInstance().getActivity().findViewById(R.id.lex_analyze_panel2).setVisibility(View.VISIBLE);
			ConfigManager.getInstance().getActivity().findViewById(R.id.lex_analyze_panel).setVisibility(View.INVISIBLE);
			
			audioFile = words[currentWord].mmFiles.manStandardVoice;
			blinkViewId = R.id.lex_compo_layout;
			break;
			
		case ACTION_STEP_SPEAK_LEX_MEANING:
			audioFile = words[currentWord].mmFiles.koreanVoice;
			break;

		case ACTION_STEP_SPEAK_CLUE_WORD:
			audioFile = words[currentWord].mmFiles.manStandardVoice;
			blinkViewId = R.id.word_text;
			break;
			
		case ACTION_STEP_SPEAK_CLUE_MEANING:
			audioFile = words[currentWord].mmFiles.koreanVoice;
			blinkViewId = R.id.part_layout;
			break;
			
		case ACTION_STEP_SPEAK_CLUE_CLUE:
			audioFile = words[currentWord].mmFiles.clueVoice;
			break;
		}		
		
		// If playLectureAudioFile returns true, the chosen view blinks; if it returns false,
		// doNextActionStep moves the sequence on straight away.
		if (playLectureAudioFile(audioFile, blinkTime)) {
			blinkView(blinkViewId);
		}
		else {
			doNextActionStep(blinkTime);
		}
	}
	
	@Override
	public int initViewControls(Activity activity, WordInfo word) {
		int firstActionStep;
		int lexCompoCount = word.lexStems.length;
		
		// lexcomposition이 없으면 clue 단어
		isClue = (lexCompoCount == 0);
		
		if (isClue) {
			// lexcompostiion 없는 단어
			
			// 제일 첫 step이 lexcompoistion이 있는지 아닌지 여부에 따라 결정
			firstActionStep = ACTION_STEP_SPEAK_CLUE_START;
			
			// 패널 보이기/감추기 및 내용 초기화
			View panel = activity.findViewById(R.id.clue_analyze_panel);
			panel.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.lex_analyze_panel).setVisibility(View.GONE);
			activity.findViewById(R.id.lex_analyze_panel2).setVisibility(View.GONE);
			
			// 단어
			TextView wordText = (TextView)activity.findViewById(R.id.word_text);
			wordText.setText(word.wordName);
			
			// parts
			TextView parts = (TextView)activity.findViewById(R.id.part);
			// An empty part of speech clears the label; otherwise a dot is appended, so "n" is
			// shown as "n.".
			if (word.meanings[0].parts.length() > 0) {
				parts.setText(word.meanings[0].parts + ".");
			}
			else {
				parts.setText("");
			}
			
			// meaning
			TextView meaning = (TextView)activity.findViewById(R.id.meaning);
			meaning.setText(word.meanings[0].meaning);
			
			// clue sentence
			LinearLayout clueTextLayout = (LinearLayout)activity.findViewById(R.id.clue_text_panel);
			// addClueTextToView first clears any runs left from the previous word, then rebuilds
			// them from this sentence.
			addClueTextToView(clueTextLayout, word.basic.clueSentence);
			
		}
		else {
			// lexcompostiion 있는 단어
			
			// 제일 첫 step이 lexcompoistion이 있는지 아닌지 여부에 따라 결정
			firstActionStep = ACTION_STEP_SPEAK_LEX_START;
			
			// 패널 보이기/감추기 및 내용 초기화
			View panel = activity.findViewById(R.id.clue_analyze_panel);
			panel.setVisibility(View.GONE);
			activity.findViewById(R.id.lex_analyze_panel).setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps this panel's space reserved until the word step
			// makes it visible.
			activity.findViewById(R.id.lex_analyze_panel2).setVisibility(View.INVISIBLE);
			
			// 어원 1개
			TextView lexCompo1 = (TextView)activity.findViewById(R.id.lex_compo_1);
			lexCompo1.setText(word.lexStems[0].lexStem);
			
			TextView lex1 = (TextView)activity.findViewById(R.id.lex1);
			lex1.setText(word.lexStems[0].lexStem);
			// The stem text starts at 36dip and its expansion and decoding at 18dip, each passed
			// to adjustTextSize with lexLayoutMaxWidth as the width bound.
			TextViewUtil.adjustTextSize(lex1, TypedValue.COMPLEX_UNIT_DIP, 36.0F, lexLayoutMaxWidth);

			TextView word1 = (TextView)activity.findViewById(R.id.lex_word_1);
			word1.setText(word.lexStems[0].lexExp);
			TextViewUtil.adjustTextSize(word1, TypedValue.COMPLEX_UNIT_DIP, 18.0F, lexLayoutMaxWidth);

			TextView meaning1 = (TextView)activity.findViewById(R.id.lex_meaning_1);			
			meaning1.setText(word.lexStems[0].lexDecoding);
			TextViewUtil.adjustTextSize(meaning1, TypedValue.COMPLEX_UNIT_DIP, 18.0F, lexLayoutMaxWidth);
			
			// Only one, two or three stems are expected here. With two, stem index 1 fills slot 3
			// and slot 2 is hidden. With three or more, indexes 1 and 2 fill slots 2 and 3, and
			// any further stems are not shown. With one, slots 2 and 3 are both hidden.
			int lastSlot = (lexCompoCount > 1) ? View.VISIBLE : View.GONE;
			activity.findViewById(R.id.lex_layout_3).setVisibility(lastSlot);
			activity.findViewById(R.id.lex_compo_3).setVisibility(lastSlot);
			if (lexCompoCount < 3) {
				// 어원이 2개
				
				TextView lexCompo2 = (TextView)activity.findViewById(R.id.lex_compo_2);
				lexCompo2.setVisibility(View.GONE);
				
				TextView lexCompo3 = (TextView)activity.findViewById(R.id.lex_compo_3);
				// lexCompoCount - 1 is index 1 when there are two stems. With one stem it is index
				// 0, written into slot 3 views that the lines above have hidden.
				lexCompo3.setText(word.lexStems[lexCompoCount - 1].lexStem);
				
				View lexLayout2 = activity.findViewById(R.id.lex_layout_2);
				lexLayout2.setVisibility(View.GONE);
				
				TextView lex3 = (TextView)activity.findViewById(R.id.lex3);
				lex3.setText(word.lexStems[lexCompoCount - 1].lexStem);
				TextViewUtil.adjustTextSize(lex3, TypedValue.COMPLEX_UNIT_DIP, 36.0F, lexLayoutMaxWidth);
				
				TextView word3 = (TextView)activity.findViewById(R.id.lex_word_3);
				word3.setText(word.lexStems[lexCompoCount - 1].lexExp);
				TextViewUtil.adjustTextSize(word3, TypedValue.COMPLEX_UNIT_DIP, 18.0F, lexLayoutMaxWidth);

				TextView meaning3 = (TextView)activity.findViewById(R.id.lex_meaning_3);
				meaning3.setText(word.lexStems[lexCompoCount - 1].lexDecoding);
				TextViewUtil.adjustTextSize(meaning3, TypedValue.COMPLEX_UNIT_DIP, 18.0F, lexLayoutMaxWidth);
				
			}
			else {
				// 어원이 3개
				
				TextView lexCompo2 = (TextView)activity.findViewById(R.id.lex_compo_2);
				lexCompo2.setText(word.lexStems[1].lexStem);
				lexCompo2.setVisibility(View.VISIBLE);
				
				TextView lexCompo3 = (TextView)activity.findViewById(R.id.lex_compo_3);
				lexCompo3.setText(word.lexStems[2].lexStem);
				
				View lexLayout2 = activity.findViewById(R.id.lex_layout_2);
				lexLayout2.setVisibility(View.VISIBLE);

				TextView lex2 = (TextView)activity.findViewById(R.id.lex2);
				lex2.setText(word.lexStems[1].lexStem);
				TextViewUtil.adjustTextSize(lex2, TypedValue.COMPLEX_UNIT_DIP, 36.0F, lexLayoutMaxWidth);

				TextView word2 = (TextView)activity.findViewById(R.id.lex_word_2);
				word2.setText(word.lexStems[1].lexExp);
				TextViewUtil.adjustTextSize(word2, TypedValue.COMPLEX_UNIT_DIP, 18.0F, lexLayoutMaxWidth);

				TextView meaning2 = (TextView)activity.findViewById(R.id.lex_meaning_2);
				meaning2.setText(word.lexStems[1].lexDecoding);
				TextViewUtil.adjustTextSize(meaning2, TypedValue.COMPLEX_UNIT_DIP, 18.0F, lexLayoutMaxWidth);
				
				TextView lex3 = (TextView)activity.findViewById(R.id.lex3);
				lex3.setText(word.lexStems[2].lexStem);
				TextViewUtil.adjustTextSize(lex3, TypedValue.COMPLEX_UNIT_DIP, 36.0F, lexLayoutMaxWidth);

				TextView word3 = (TextView)activity.findViewById(R.id.lex_word_3);
				word3.setText(word.lexStems[2].lexExp);
				TextViewUtil.adjustTextSize(word3, TypedValue.COMPLEX_UNIT_DIP, 18.0F, lexLayoutMaxWidth);

				TextView meaning3 = (TextView)activity.findViewById(R.id.lex_meaning_3);
				meaning3.setText(word.lexStems[2].lexDecoding);
				TextViewUtil.adjustTextSize(meaning3, TypedValue.COMPLEX_UNIT_DIP, 18.0F, lexLayoutMaxWidth);
			}
			
			TextView lexCompoDesc = (TextView)activity.findViewById(R.id.lex_compo_desc);
			// The composed-word panel shows the word's first meaning, and the stem panel shows the
			// stem comment.
			lexCompoDesc.setText(word.basic.firstMeaning);
			
			TextView lexDesc = (TextView)activity.findViewById(R.id.lex_desc);
			lexDesc.setText(word.basic.lexComment);			
		}
		
		return firstActionStep;
	}
	
	/**
	 * Splits clueString into runs and appends one bold TextView per run. Text inside a tag whose
	 * second character is 'p' is orange (255,128,0), other tagged text is yellow, and untagged
	 * text is (255,180,0). Opening tags are taken as 3 characters and closing tags as 4. For "a
	 * <p>b</p> c" the runs are "a " untagged, "b" in orange, then " c" untagged.
	 */
	protected void addClueTextToView(LinearLayout layout, String clueString) {
		layout.removeAllViews();
		
		String clue = clueString.trim();
		
		while(clue.length() > 0) {
			String textString;
			int textColor;
			
			if (clue.charAt(0) == '<') {
				// 태그로 '<p> ... </p>' 형태로 있어야 함.
				// 닫는 태그의 '<'를 찾음.
				if (clue.charAt(1) == 'p') {
					textColor = Color.rgb(255, 128, 0);
				}
				else {
					textColor = Color.YELLOW;
				}
				
				// Drops the 3-character opening tag, for example "<p>".
				clue = clue.substring(3);
				int endTagPos = clue.indexOf('<');
				
				// endTagPos + 4 skips a closing tag such as "</p>"; without a closing tag, the
				// rest of the string becomes one tagged run.
				if (endTagPos != -1) {
					textString = clue.substring(0, endTagPos);
					clue = clue.substring(endTagPos + 4, clue.length());
				}
				else {
					textString = clue;
					clue = "";
				}
			}
			else {
				// 태그 없음
				
				// '<'를 찾음.
				int endTagPos = clue.indexOf('<');
				if (endTagPos != -1) {
					textString = clue.substring(0, endTagPos);
				}
				else {
					textString = clue;
				}

				textColor = Color.rgb(255, 180, 0);
				// Removes the run just taken, so the loop stops once the string is used up.
				clue = clue.substring(textString.length(), clue.length());
			}
			
			addTextToLayout(layout, textString, textColor);
		}
	}
	
	/**
	 * Each run becomes its own bold 18dip TextView, added after the earlier runs in order.
	 */
	protected void addTextToLayout(LinearLayout layout, String textString, int textColor) {
		TextView text = new TextView(ConfigManager.getInstance().getActivity());
		text.setText(textString);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		text.setTextColor(textColor);
		text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		layout.addView(text);
	}

	/**
	 * Returns true once actionStep has passed the last step of the current word's sequence: above
	 * 13 for a word with no stems, above 6 for a word with stems.
	 */
	public boolean isLastActionStep() {

		if (isClue) {
			if (actionStep > ACTION_STEP_SPEAK_CLUE_CLUE) {
				// for case clue word
				return true;
			}			
		}
		else {
			if (actionStep > ACTION_STEP_SPEAK_LEX_MEANING) {
				// for case lexcompotion word
				return true;
			}
		}
		
		return false;		
	}

	public void activateStep(String stateInfo, boolean toLastWord) {
		
		// The pixel size is read before the first word is shown, and initViewControls uses it as
		// the bound for every adjustTextSize call.
		lexLayoutMaxWidth = ConfigManager.getInstance().getActivity().getResources().getDimensionPixelSize(R.dimen.unit_lex_layout_max_width);

		// The base class is set up with the saved state string first, and only then is the first
		// word shown.
		initStepEnumWord(1, true, stateInfo, toLastWord);
		gotoNextWord();
	}

	/**
	 * Stops the current clip and drops queued step messages, so no action step runs after the step
	 * is left.
	 */
	public void deactivateStep() {
		AudioManager.getInstance().stop();
		removeMessages(ACTION_TYPE_STEP);
	}

	public String getCurrentStateInfo() {
		return this.getStateString();
	}

	public String getStepId() {
		return STEP_ID;
	}
	
	public int getStepNameResourceId() {
		return R.string.step_name_remind;
	}

	public int getViewLayoutId() {
		return R.layout.lecture_step_remind;
	}

	public int getIntroImageResourceId() {
		return R.drawable.intro_remind;
	}

	public int getIntroMP3ResourceId() {
		return R.raw.intro_remind;
	}
	
	public boolean useChunk() {
		
		// Unlike the concentration and final steps, this step returns true.
		return true;
	}
	
	public void pause() {
		// Pausing and resuming are handled by the StepEnumWordBase pause and resume logic.
		this.pauseStep();
	}

	public void resume() {
		this.resumeStep();
	}
	
	public boolean showControls() {
		return true;
	}

	public void onFling() {
		// A forward fling skips to the next word, and a back fling returns to the previous one.
		gotoNextWord();
	}

	public void onBackFling() {
		gotoPrevWord();
	}
}
