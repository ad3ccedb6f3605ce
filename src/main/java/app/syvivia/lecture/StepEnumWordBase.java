package app.syvivia.lecture;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.syvivia.config.ConfigManager;
import app.util.AudioManager;
import app.util.FileUtil;
import app.util.StringUtil;

public abstract class StepEnumWordBase extends Handler implements AudioManager.AudioPlayCompleteListener {
	protected final int ACTION_TYPE_STEP = 0;
	protected final int ACTION_TYPE_BLINK = 1;
	protected final int ACTION_STEP_START = 0;
	
	// 기본 변수
	protected WordInfo[] words;
	protected int currentLecture;
	protected int currentWord;
	protected int repeatStepCount;
	protected int repeatStep;
	protected int currentLectureStep;
	protected StudyInfo studyInfo;
	
	// 액션 단계
	protected int actionStep = 0;
	
	// 액션 상태
	protected Message currentMessage;
	protected boolean isAudioPlaying = false;
	protected long audioCompleteDelay = 0L;
	
	abstract public void handleStepMessage(int step);
	abstract public int initViewControls(Activity rootActivity, WordInfo wordInfo);
	abstract public boolean isLastActionStep();	

	/**
	 * 메시지가 도착했을 때 실행되는 함수
	 */
	@Override
	public void handleMessage(Message msg) {
		// Messages posted while a different lecture step was active are dropped.
		if (studyInfo.getCurrentLectureStep() == currentLectureStep) {
			switch(msg.what) {
			case ACTION_TYPE_STEP:
				// Only the latest posted step message runs; stale ones and any arriving while
				// paused are ignored.
				if (ConfigManager.getInstance().isPaused() || msg != currentMessage) {
					break;
				}
	
				currentMessage = null;
				handleStepMessage(msg.arg1);
				break;
				
			case ACTION_TYPE_BLINK:
				{
					Activity rootActivity = ConfigManager.getInstance().getActivity();
					View v = rootActivity.findViewById(msg.arg1);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	}

	/**
	 * 오디오 재생이 완료되었을 때 호출되는 함수
	 */
	@Override
	public void OnAudioPlayComplete() {
		isAudioPlaying = false;
		if (!ConfigManager.getInstance().isPaused()) {
			doNextActionStep(audioCompleteDelay);
		}
	}
	
	/**
	 * 학습 스텝을 초기화하는 함수
	 */
	protected void initStepEnumWord(int repeatStepCount, boolean useChunk, String stateInfo, boolean lastWord) {
		// 현재 레슨 정보를 저장해둠
		LectureManager manager = LectureManager.getInstance();
		currentLecture = manager.getCurrentLectureIndex();
		LectureInfo lectureInfo = manager.getCurrentLecture();
		studyInfo = lectureInfo.getStudyInfo();
		currentLectureStep = studyInfo.getCurrentLectureStep();

		// 청크를 사용하는지 여부에 따라서 단어 결정
		if (useChunk) {
			words = lectureInfo.getStudyInfo().getCurrentChunk();
		} else {
			words = lectureInfo.getWords();
		}
		// Stored current_word is the word to resume at, so one is subtracted because gotoNextWord
		// increments before use.
		currentWord = Integer.parseInt(StringUtil.getStringValue(stateInfo, "current_word", "0")) - 1;
		this.repeatStepCount = repeatStepCount;
		
		// 스텝과 단어 초기화(레슨시작 or 마지막 단어)
		repeatStep = Integer.parseInt(StringUtil.getStringValue(stateInfo, "repeat_step", "0"));
		if (lastWord) {
			repeatStep = repeatStepCount - 1;
			// Starts one before the last word so the next advance lands on it; with one word this
			// gives -1, clamped below.
			currentWord = words.length - 2;
		}
		if (currentWord < -1) {
			currentWord = -1;
		}
	}
	
	/**
	 * 수업 폴더에서 오디오 파일을 로드해서 재생하는 함수
	 */
	protected boolean playLectureAudioFile(String filename, long nextActionStepDelay) {
		if (filename == null || filename.length() == 0) {
			return false;
		}
		
		audioCompleteDelay = nextActionStepDelay;
		String fullFilename = "class_" + (currentLecture + 1) + "/audio/" + filename;
		String evdFilename = FileUtil.replaceExtName(fullFilename, "evd");
		
		isAudioPlaying = AudioManager.getInstance().playFromFile(evdFilename, this, ConfigManager.getInstance().getBaseFolder());
		return isAudioPlaying;
	}

	/**
	 * 뷰가 깜빡이는 모션을 보여주는 함수
	 */
	protected boolean blinkView(int effectResourceId) {
		if (effectResourceId == 0) {
			return false;
		}
		
		// 대상 뷰를 표시하지 않는다.
		Activity rootActivity = ConfigManager.getInstance().getActivity();
		View v = rootActivity.findViewById(effectResourceId);
		if (v == null) {
			return false;
		}

		// 주어진 시간 이후에 다시 표시하도록 메시지를 보낸다.
		v.setVisibility(View.INVISIBLE);
		Message msg = obtainMessage(ACTION_TYPE_BLINK, effectResourceId, 0);
		// The hidden view is shown again after 300 ms, giving one blink.
		sendMessageDelayed(msg, ConfigManager.STUDY_BLINK_TIME);
		
		return true;		
	}

	/**
	 * 다음 액션 스텝을 실행하는 함수
	 */
	protected void doNextActionStep(long nextActionStepDelay) {
		// 다음 액션 스텝 발생
		actionStep++;
		
		if (isLastActionStep()) {
			// 다음 단어
			gotoNextWord();
		} else {
			// 메시지를 전달한다.
			currentMessage = obtainMessage(ACTION_TYPE_STEP, actionStep, 0);
			if (nextActionStepDelay > 0) {
				sendMessageDelayed(currentMessage, nextActionStepDelay);
			} else {
				sendMessage(currentMessage);
			}
		}
	}
	
	/**
	 * 다음 단어로 넘어가는 함수
	 */
	protected void gotoNextWord() {
		// 액션을 중단한다.
		removeMessages(ACTION_TYPE_STEP);
		removeMessages(ACTION_TYPE_BLINK);
		
		// 다음 단어
		Activity rootActivity = ConfigManager.getInstance().getActivity();
		currentWord++;
		while (currentWord < words.length) {
			WordInfo wordInfo = words[currentWord];
			if (wordInfo.studyNow) {
				actionStep = initViewControls(rootActivity, wordInfo);
				doNextActionStep(500);
				return;
			}
			currentWord++;
		}
		
		// 다음 스텝
		repeatStep++;
		// After the last studyNow word in the last repetition the step is done; otherwise the word
		// list restarts.
		if (repeatStep >= repeatStepCount) {
			// 레슨의 현재 학습단계 완료
			LectureManager.getInstance().gotoNextStep();
		} else {
			// 리피트, 테스트 처음으로 돌아가기
			currentWord = -1;
			gotoNextWord();
		}
	}
	
	/**
	 * 이전 단어로 넘어가는 함수
	 */
	protected void gotoPrevWord() {
		// 액션을 중단한다.
		removeMessages(ACTION_TYPE_STEP);
		removeMessages(ACTION_TYPE_BLINK);

		// 이전 단어
		Activity rootActivity = ConfigManager.getInstance().getActivity();
		currentWord--;
		while (currentWord >= 0) {
			WordInfo wordInfo = words[currentWord];
			if (wordInfo.studyNow) {
				actionStep = initViewControls(rootActivity, wordInfo);
				doNextActionStep(500);
				return;
			}
			currentWord--;
		}
		
		// 이전 스텝
		repeatStep--;
		// Going back before the first repetition moves to the previous lecture step at its last
		// word.
		if (repeatStep < 0) {
			// 레슨의 이전 학습단계로 이동
			LectureManager.getInstance().gotoPrevStep(true);
		} else {
			// 리피트, 테스트 처음으로 돌아가기
			currentWord = -1;
			// Restarts the previous repetition at its first studied word, not its last.
			gotoNextWord();
		}
	}

	/**
	 * 단계가 일시정지된 경우 호출되는 함수
	 */
	protected void pauseStep() {
		if (isAudioPlaying) {
			AudioManager.getInstance().pause();
		}
	}
	
	/**
	 * 단계가 다시 시작된 경우 호출되는 함수
	 */
	protected void resumeStep() {
		if (currentMessage != null) {
			// 메시지가 있다면 메시지를 바로 전달한다.
			currentMessage = obtainMessage(ACTION_TYPE_STEP, actionStep, 0);
			sendMessage(currentMessage);
		} else if (isAudioPlaying) {
			// 오디오가 재생중인 경우는 오디오를 다시 재생한다
			AudioManager.getInstance().resume();						
		} else {
			// 아니면 다음 액션 스텝을 실행한다.
			doNextActionStep(0);
		}
	}
	
	/**
	 * 현재의 진행상황을 얻는 함수
	 */
	protected String getStateString() {
		// Parsed back by initStepEnumWord via current_word and repeat_step.
		return "current_word=" + currentWord + ";repeat_step=" + repeatStep;
	}
}
