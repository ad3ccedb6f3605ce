/*
 * Runs a three-pass review of each word in a lecture. For the current pass, held in repeatStep,
 * initViewControls fills the image, word and combined layers and returns that pass's first action
 * id. The base class then feeds action ids into handleStepMessage, which swaps the visible layer
 * and plays a voice file. isLastActionStep tells the base class when the pass is over.
 * activateStep must run before anything else, because it looks up the view fields that the other
 * methods use.
 */
package app.syvivia.lecture.step;

import android.app.Activity;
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

import ixvetec.syvivia.lecture2343.R;

public class StepTotalRepeat extends StepEnumWordBase implements LectureStep
{
	/**
	 * Action ids are grouped in tens per pass (0-3, 10-13, 20-22), so each pass has its own START
	 * and END bounds for isLastActionStep to compare against.
	 */
	public static final String STEP_ID = "total_repeat";
	public static final int ACTION_STEP_REPEAT_1_START = 0;
	public static final int ACTION_STEP_REPEAT_1_SHOW_IMAGE = 1;
	public static final int ACTION_STEP_REPEAT_1_SHOW_WORD = 2;
	public static final int ACTION_STEP_REPEAT_1_END = 3;
	public static final int ACTION_STEP_REPEAT_2_START = 10;
	public static final int ACTION_STEP_REPEAT_2_SPEAK_WORD = 11;
	public static final int ACTION_STEP_REPEAT_2_SPEAK_MEANING = 12;
	public static final int ACTION_STEP_REPEAT_2_END = 13;
	public static final int ACTION_STEP_REPEAT_3_START = 20;
	public static final int ACTION_STEP_REPEAT_3_SPEAK_WORD = 21;
	public static final int ACTION_STEP_REPEAT_3_END = 22;
	
	protected View imageLayer;
	protected View wordLayer;		
	protected View allLayer;
	protected View meaningView;
	
	public int getStepNameResourceId(){return R.string.step_name_total_repeat;};
	public int getViewLayoutId(){return R.layout.lecture_step_total_repeat;};

	public boolean useChunk(){return false;}	
	
	@Override
	public void handleStepMessage(int step) 
	{
		// actionTime stays 0, so any follow-up action is requested with no added delay.
		long actionTime = 0;
		String mp3File = "";
		
		// START and END ids have no case here, so they change no view and leave mp3File empty. For
		// pass two, for example, 11 shows the combined layer with the man's voice, 12 reveals the
		// meaning with the Korean voice, and 13 ends the pass.
		switch(step)
		{
		case ACTION_STEP_REPEAT_1_SHOW_IMAGE:
			mp3File = words[currentWord].mmFiles.manStandardVoice;
			showImageLayer();
			break;
		case ACTION_STEP_REPEAT_1_SHOW_WORD: 
			mp3File = words[currentWord].mmFiles.womanStandardVoice; 
			showWordLayer();
			break;
		case ACTION_STEP_REPEAT_2_SPEAK_WORD: 
			mp3File = words[currentWord].mmFiles.manStandardVoice; 
			showAllLayer();
			break;
		case ACTION_STEP_REPEAT_2_SPEAK_MEANING: 
			mp3File = words[currentWord].mmFiles.koreanVoice; 
			meaningView.setVisibility(View.VISIBLE);
			break;
		case ACTION_STEP_REPEAT_3_SPEAK_WORD:
			mp3File = words[currentWord].mmFiles.manStandardVoice; 
			showImageLayer();
			break;
		}
		// When playLectureAudioFile returns false, the next action step is requested at once
		// instead of waiting on playback.
		if(playLectureAudioFile(mp3File, actionTime) == false) doNextActionStep(actionTime);
	}		
	
	public int initViewControls(Activity parent, WordInfo wordInfo)
	{
		int firstActionStep = 0;
		// Pass zero loads both the image and word layers because its actions alternate between
		// them; pass one uses only the combined layer and pass two only the image layer. Any other
		// repeatStep value touches no view and returns 0.
		switch(repeatStep)
		{
			case 0:
				setImageLayer(wordInfo);
				setWordLayer(wordInfo);
				showImageLayer();	
				firstActionStep = ACTION_STEP_REPEAT_1_START;
				break;
			case 1:
				setAllLayer(wordInfo);
				showAllLayer();
				firstActionStep = ACTION_STEP_REPEAT_2_START;
				break;
			case 2:
				setImageLayer(wordInfo);
				showImageLayer();
				firstActionStep = ACTION_STEP_REPEAT_3_START;
				break;
		}		
		return firstActionStep;
	}
	
	@Override
	public boolean isLastActionStep()
	{
		boolean isLast = false;
		// The >= test means an action id past the pass's END still counts as finished; an
		// unexpected repeatStep never reports the last step.
		switch(repeatStep)
		{
			case 0:
				isLast = (actionStep >= ACTION_STEP_REPEAT_1_END); break;
			case 1:
				isLast = (actionStep >= ACTION_STEP_REPEAT_2_END); break;
			case 2:
				isLast = (actionStep >= ACTION_STEP_REPEAT_3_END); break;
		}
		return isLast;
	}	
	
	public void activateStep(String stateString, boolean toLastWord)
	{
		Activity parent = ConfigManager.getInstance().getActivity();
		imageLayer = parent.findViewById(R.id.image_layout);
		wordLayer = parent.findViewById(R.id.word_layout);
		allLayer = parent.findViewById(R.id.all_layout);
		// meaningView is searched for inside allLayer, so allLayer has to be found first;
		// handleStepMessage and setAllLayer both toggle this same view.
		meaningView = allLayer.findViewById(R.id.meaning);
		initStepEnumWord(3, false, stateString, toLastWord);
		gotoNextWord();			
	}
	
	public void deactivateStep()
	{
		// Stopping audio and removing queued ACTION_TYPE_STEP messages keeps a pending action from
		// firing after the step is left.
		AudioManager.getInstance().stop();
		removeMessages(ACTION_TYPE_STEP);
	}	
	
	public String getCurrentStateInfo()
	{
		return getStateString(); 
	}
	
	public String getStepId() {return STEP_ID;}
	
	public int getIntroImageResourceId(){return R.drawable.intro_total_repeat;}

	public int getIntroMP3ResourceId(){return R.raw.intro_total_repeat;}
	
	/**
	 * After each show method exactly one of the three overlaid layers is visible; INVISIBLE keeps
	 * the hidden layers' layout space.
	 */
	protected void showImageLayer()
	{
		imageLayer.setVisibility(View.VISIBLE);
		wordLayer.setVisibility(View.INVISIBLE);
		allLayer.setVisibility(View.INVISIBLE);
	}
	
	protected void showWordLayer()
	{
		wordLayer.setVisibility(View.VISIBLE);
		imageLayer.setVisibility(View.INVISIBLE);
		allLayer.setVisibility(View.INVISIBLE);		
	}

	protected void showAllLayer()
	{
		allLayer.setVisibility(View.VISIBLE);
		imageLayer.setVisibility(View.INVISIBLE);
		wordLayer.setVisibility(View.INVISIBLE);
	}
	
	protected void setImageLayer(WordInfo wordInfo)
	{
		// The image comes from words[currentWord], not from wordInfo, so currentWord must already
		// point at the word being shown. With currentLecture 0 the folder is class_1/image/, and
		// the extension is then replaced with evd before the file is loaded from the base folder.
		String fileName = 
				"class_" + (currentLecture + 1) + "/image/" + words[this.currentWord].mmFiles.image;		
		ImageView imageView = (ImageView) imageLayer.findViewById(R.id.image);
		ImageUtil.setImageViewBitmapFromFile(FileUtil.replaceExtName(fileName, "evd"), 
				imageView, ConfigManager.getInstance().getBaseFolder()); 
	}	

	protected void setWordLayer(WordInfo wordInfo)
	{
		TextView wordText = (TextView) wordLayer.findViewById(R.id.word_text);
		wordText.setText(wordInfo.wordName);
	}		
	
	protected void setAllLayer(WordInfo wordInfo)
	{
		String fileName = 
				"class_" + (currentLecture + 1) + "/image/" + words[this.currentWord].mmFiles.image;		
		ImageView imageView = (ImageView) allLayer.findViewById(R.id.image);
		ImageUtil.setImageViewBitmapFromFile(FileUtil.replaceExtName(fileName, "evd"), 
				imageView, ConfigManager.getInstance().getBaseFolder()); 			
		
		TextView wordText = (TextView) allLayer.findViewById(R.id.word_text);
		wordText.setText(wordInfo.wordName);
		
		TextView meaning = (TextView) allLayer.findViewById(R.id.meaning);
		meaning.setText(wordInfo.basic.firstMeaning);
		// The meaning starts hidden so that it appears only when action 12 plays the Korean voice.
		meaningView.setVisibility(View.INVISIBLE);
	}
	
	public void pause() {pauseStep();}
	public void resume() {resumeStep();}
	
	public boolean showControls() {return true;}
	/**
	 * Flings move one word forward or back through the base class's word navigation.
	 */
	public void onFling() {gotoNextWord();}
	public void onBackFling() {gotoPrevWord();}
}
