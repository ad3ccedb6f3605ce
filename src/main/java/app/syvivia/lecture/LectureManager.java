package app.syvivia.lecture;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.step.StepConcentration;
import app.syvivia.lecture.step.StepFinal;
import app.syvivia.lecture.step.StepRemind;
import app.syvivia.lecture.step.StepRepeat;
import app.syvivia.lecture.step.StepStudy;
import app.syvivia.lecture.step.StepTest;
import app.syvivia.lecture.step.StepTotalRepeat;
import app.syvivia.lecture.step.StepTotalTest;
import app.util.AudioManager;
import app.util.XMLUtil;
import app.util.ZipUtil;

import ixvetec.syvivia.lecture2343.R;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class LectureManager implements ConfigManager.OnActivityStateListener, StepIntroHandler.OnIntroCompleteListener {	
	protected static final int CONTENT_STATUS_DOWNLOADING = 1;
	protected static final int CONTENT_STATUS_COMPLETED = 2;
	
	// 클래스 인스턴스
	protected static LectureManager inst = null;

	// 멤버 변수들
	protected String title = "";
	protected int totalWordCount = 0;
	protected ArrayList<LectureStep> lectureStepList = new ArrayList<LectureStep>();
	protected int firstChunkStep = 0;
	protected int lastChunkStep = 0;
	protected LectureInfo currentLecture = null;
	protected StepIntroHandler introHandler = null;
	protected boolean lectureStarted = false;
	protected ViewGroup rootView = null;
	protected String savedStepInfo = "";
	protected boolean initialized = false;
	protected String hashString = "";
	protected LectureInfo[] lectures = null;
	protected LectureInfo selectedLecture = null;
	protected boolean needHashUpdate = false;

	// protected default constructor
	protected LectureManager() {
		// empty
	}

	/**
	 * 클래스 인스턴스를 얻는 함수
	 */
	public static LectureManager getInstance() {
		if (inst == null) {
			inst = new LectureManager();
		}
		
		return inst;
	}

	/**
	 * 레슨 인스턴스를 초기화한다.
	 * 최초 한 번만 스텝 정보를 등록하고, 이후에는 진행 중인 학습을 취소한다. 
	 */
	public boolean init(boolean needHashUpdate) {
		this.needHashUpdate = needHashUpdate;
		
		if (!isContentReady()) {
			return false;
		}
		
		if (!initialized) {
			// Step registration order fixes the step indices saved in study state, so the remind
			// step's presence shifts every later index.
			boolean hasRemindStep = ConfigManager.getInstance().getActivity().getResources().getString(R.string.has_remind_step).equalsIgnoreCase("Y");

			registerLectureStep(new StepConcentration(), false, false);
			// StepStudy opens each chunk and StepTest closes it; gotoNextStep loops back from the
			// test to study while chunks remain.
			registerLectureStep(new StepStudy(), true, false);
			if (hasRemindStep)
				registerLectureStep(new StepRemind(), false, false);
			registerLectureStep(new StepRepeat(), false, false);
			registerLectureStep(new StepTest(), false, true);
			registerLectureStep(new StepTotalRepeat(), false, false);
			registerLectureStep(new StepTotalTest(), false, false);
			registerLectureStep(new StepFinal(), false, false);
			
			initialized = true;
		} else {
			// On re-init steps are already registered, so only a running lecture is stopped,
			// without saving its state.
			cancelLecture(false);
		}
		
		return true;
	}
	
	/**
	 * 이 레슨이 사용가능한지 체크하는 함수
	 */
	protected boolean isContentReady() {
		String filename = ConfigManager.getInstance().getBaseFolder() + ConfigManager.LECTURE_PACKAGE_FILENAME;
		boolean result = false;
		
		try {
			File file = new File(filename);
			result = file.canRead();
		} catch (Throwable ex) {
			Log.d("SyviViaRoid", "Content Error", ex);
		}
		
		return result;
	}

	/**
	 * 전체 클래스(레슨) 카운트를 반환한다. 
	 */
	public int getLectureCount() {
		return lectures.length;
	}
	
	/**
	 * 전체 클래스 정보를 반환한다. 
	 */
	public LectureInfo[] getLectures() {
		return lectures;
	}
	
	/**
	 * 전체 단어수를 반환한다.
	 */
	public int getTotalWordCount() {
		return totalWordCount;
	}
	
	/**
	 * 레슨의 타이틀을 반환한다.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * lecture.dat을 로드하는 함수
	 */
	public Boolean Load() {
		// Content is loaded once; later calls reuse the cached lectures until an error resets them
		// to null.
		if (lectures != null) {
			return true;
		}
		
		boolean result = false;
		ZipFile zf = null;
		
		try {
			// lecture.dat파일 열기
			String filename = ConfigManager.getInstance().getBaseFolder() + ConfigManager.LECTURE_PACKAGE_FILENAME;
			zf = new ZipFile(filename);

			// lecture_info.xml파일에서 xml을 분석한다.
			InputStream is = ZipUtil.extractInputStream(zf, "lecture_info.xml");
			if (is == null) {
				throw new Throwable("Invalid Lecture Info File");
			}
			
			DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			is.close();

			title = XMLUtil.getSubNodeValue(doc.getDocumentElement(), "title");
			
			// 레슨 타이틀에서 지정된 단어를 치환한다.
			String replace_words = ConfigManager.getInstance().getActivity().getResources().getString(R.string.replace_words);
			// replace_words is "from:to" pairs split by ';'. An entry without ':' removes its text
			// from the title.
			String[] words = replace_words.split(";");
			for (int i = 0; i < words.length; i++) {
				String[] temp = words[i].split(":");
				if (temp.length > 1) {
					title = title.replace(temp[0], temp[1]);
				} else {
					title = title.replace(temp[0], "");
				}
			}
			
			// 클래스 정보 읽기
			loadClassInfo(zf);

			result = true;
		} catch (Throwable ex) {
			// On failure lectures stays null, so getLectureCount would throw; callers must check
			// the result.
			lectures = null;
			ConfigManager.setLastError(ex.getMessage());
			Log.d("SyviViaRoid", ex.getMessage(), ex);
		}
		
		// 파일을 닫는다.
		try {
			if (zf != null) {
				zf.close();
			}
		} catch (Throwable e) {
		}
		
		return result;
	}
	
	/**
	 * 모든 클래스 정보를 로드하는 함수
	 */
	protected void loadClassInfo(ZipFile zf) throws Throwable {
		// 단어 점검용 해시값을 계산하기 위한 객체
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		
		// 저장된 학습 정보를 얻기 위한 객체
		SharedPreferences pref = ConfigManager.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE);

		// 클래스별로 반복한다.
		ArrayList<LectureInfo> classList = new ArrayList<LectureInfo>(30);
		totalWordCount = 0;
		int classNum = 1;
		while (true) {
			// word_list.xml을 연다.
			String entryName = "class_" + classNum + ConfigManager.WORD_LIST_XML_FILENAME;
			ZipEntry ze = zf.getEntry(entryName);
			if (ze == null) {
				break;
			}
			
			// 스트림을 얻는다.
			InputStream is = ZipUtil.extractInputStream(zf, entryName);
			if (is == null) {
				break;
			}
			
			// 전체를 읽는다.
			int length = (int)ze.getSize();
			byte[] xml = new byte[length];
			int readSize = 0;
			// Reads until the declared entry size is filled. read() returns -1 at end of stream,
			// so a stream shorter than getSize() keeps this loop running.
			while (readSize < length) {
				readSize += is.read(xml, readSize, length - readSize);
			}
			
			// 단어를 얻는다.
			String xmlString = new String(xml, "UTF8");
			String[] words = getWordsFromXML(xmlString);
			
			// 레슨 클래스 생성
			classList.add(new LectureInfo(classNum - 1, words, pref));
			totalWordCount += words.length;

			// 해시값을 계산한다.
			for (int i = 0; i < words.length; i++) {
				// The digest covers every word of every class in class and word order, with
				// nothing separating words, so only the concatenated text counts.
				md.update(words[i].getBytes("UTF8"));
			}
			
			// 스트림을 닫고 다음 클래스로 넘어간다.
			is.close();
			classNum++;
		}
		
		// 해시 변수에 계산된 값을 할당하고, 체크여부를 결정한다.
		hashString = "";
		byte[] digest = md.digest();
		for (int j = 0; j < digest.length; j++) {
			// Lowercase two-digit hex per byte, so a SHA-1 digest gives a 40-character string
			// compared with the stored "hash" preference.
			hashString += String.format("%02x", digest[j]);
			// The class array is rebuilt inside the digest loop; it only has to be assigned once,
			// before the hash check below can throw.
			lectures = classList.toArray(new LectureInfo[0]);
		}
		
		// With needHashUpdate the current word hash becomes the stored reference. Otherwise any
		// change in words or their order since the last update makes loading fail.
		if (needHashUpdate) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("hash", hashString);
			editor.commit();
		} else {
			// With no stored hash the default "" never equals a 40-character digest, so the first
			// load without an update always fails.
			String old_hash = pref.getString("hash", "");
			if (!hashString.equals(old_hash)) {
				throw new Throwable("Invalid Hash Value : " + old_hash + " - " + hashString);
			}
		}
	}

	/**
	 * 단어 목록 xml에서 단어들을 추출하는 함수 
	 */
	protected String[] getWordsFromXML(String xmlString) {
		ArrayList<String> list = new ArrayList<String>(30);

		String tag_match = "<wordName><![CDATA[";
		int findoffset = 0;
		while (true) {
			// xml분석
			int name_off = xmlString.indexOf(tag_match, findoffset);
			if (name_off == -1) {
				break;
			}
			// Each word is taken from after the CDATA opener up to the first ']', so a word
			// containing ']' is cut short there.
			findoffset = name_off + tag_match.length();
			int name_off2 = xmlString.indexOf(']', findoffset);
			if (name_off2 == -1) {
				break;
			}

			// 단어를 추출
			String word = xmlString.substring(findoffset, name_off2);
			findoffset = name_off2 + 1;
						
			list.add(word.trim());
		}
		
		return list.toArray(new String[0]);
	}

	/**
	 * 현재 로딩된 레슨의 인덱스를 반환한다. 
	 */
	public int getCurrentLectureIndex() {
		return currentLecture.getLectureIndex();
	}
	
	/**
	 * 현재 로딩된 레슨을 반환한다. 
	 */
	public LectureInfo getCurrentLecture() {
		return currentLecture;
	}
	
	/**
	 * 레슨을 시작하는 함수
	 */
	public void startLecture(LectureInfo lectureInfo, ViewGroup rootView) {
		this.rootView = rootView;
		ConfigManager.getInstance().setOnActivityStateListener(this);
		
		// 현재 레슨 정보 설정
		currentLecture = lectureInfo;
		// Saved step info is read before start() and handed to the first activated step only;
		// afterwards it is cleared.
		savedStepInfo = currentLecture.getStudyInfo().getSavedStepInfo();
		currentLecture.studyInfo.start();
		
		// 저장된 레슨 정보를 이용해서 저장된 레슨 스텝으로 간다.
		gotoLectureStep(currentLecture.studyInfo.getCurrentLectureStep(), false);
		
		lectureStarted = true;
	}
	
	/**
	 * 학습을 완료하는 함수
	 */
	public void completeLecture() {
		if (lectureStarted) {
			lectureStarted = false;
			currentLecture.getStudyInfo().complete();
			ConfigManager.getInstance().setOnActivityStateListener(null);
			saveCurrentState();
			currentLecture.close();
		}
	}
	
	/**
	 * 학습을 취소하는 함수
	 */
	public void cancelLecture(boolean saveLastState) {
		if (lectureStarted) {
			lectureStarted = false;
			// Paused is set during teardown so that step messages or audio callbacks arriving
			// meanwhile do nothing.
			ConfigManager.getInstance().setPaused(true);
			ConfigManager.getInstance().setOnActivityStateListener(null);
			if (saveLastState)
				saveCurrentState();
			getCurrentLectureStep().deactivateStep();
			ConfigManager.getInstance().setPaused(false);
			currentLecture.close();
		}
	}
	
	/**
	 * 이전 스텝으로 가는 함수
	 */
	public void gotoPrevStep(boolean lastWord) {
		int currentStep = currentLecture.getStudyInfo().getCurrentLectureStep();
		// At the first chunk step, going back moves to the previous chunk's test step when one
		// exists; otherwise it falls back a plain step.
		if (currentStep == firstChunkStep && currentLecture.getStudyInfo().setPrevChunk()) {
			currentStep = lastChunkStep;
			gotoLectureStep(currentStep, lastWord);
		} else if (currentStep - 1 >= 0) {
			currentStep--;
			gotoLectureStep(currentStep, lastWord);
		}
	}

	/**
	 * 다음 스텝으로 가는 함수
	 */
	public void gotoNextStep() {
		int currentStep = currentLecture.getStudyInfo().getCurrentLectureStep();
		// After the test step of a chunk, the next chunk starts again at the study step; after the
		// last chunk, moves on to the following step.
		if (currentStep == lastChunkStep && currentLecture.getStudyInfo().setNextChunk()) {
			currentStep = firstChunkStep;
			gotoLectureStep(currentStep, false);
		} else if (currentStep + 1 < lectureStepList.size()) {
			currentStep++;
			gotoLectureStep(currentStep, false);
		}
	}
	
	/**
	 * 현재까지의 레슨 정보를 저장하는 함수
	 */
	public void saveCurrentState() {
		SharedPreferences sharedPref = ConfigManager.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		if (currentLecture != null) {
			currentLecture.getStudyInfo().saveCurrentState(editor, getCurrentLectureStep().getCurrentStateInfo());
		}
		editor.putInt("version", ConfigManager.SAVE_DATA_VERSION);
		editor.commit();

		Log.d("SyviViaRoid", "Lecture Data Saved");
	}

	/**
	 * 레슨 스텝을 등록하는 함수
	 */
	protected void registerLectureStep(LectureStep lectureStep, boolean isFirstChunkStep, boolean isLastChunkStep) {
		if (isFirstChunkStep) {
			firstChunkStep = lectureStepList.size();
		}
		if (isLastChunkStep) {
			lastChunkStep = lectureStepList.size();
		}
		lectureStepList.add(lectureStep);
	}
	
	/**
	 * 현재 레슨 스텝을 반환하는 함수
	 */
	public LectureStep getCurrentLectureStep() {
		return lectureStepList.get(currentLecture.getStudyInfo().getCurrentLectureStep());
	}
	
	/**
	 * 레슨 스텝으로 이동하는 함수
	 */
	protected void gotoLectureStep(int stepPosition, boolean lastWord) {
		// -1 means no step is active yet, so there is nothing to deactivate.
		if (currentLecture.getStudyInfo().getCurrentLectureStep() != -1) {
			getCurrentLectureStep().deactivateStep();
		}
		
		currentLecture.getStudyInfo().setCurrentLectureStep(stepPosition);

		// 스텝 인트로를 보여준다.
		if (!lastWord) {
			showIntroPage();
		} else {
			// 레이아웃을 로드한다.
			LectureStep lectureStep = getCurrentLectureStep();
			SetViewContent(lectureStep.getViewLayoutId(), lectureStep.showControls());
			lectureStep.activateStep(savedStepInfo, lastWord);
			savedStepInfo = "";
			introHandler = null;
		}
	}

	/**
	 * 각 학습단계의 시작에 나오는 인트로 화면을 보여주는 함수
	 */
	protected void showIntroPage() {
		LectureStep lectureStep = getCurrentLectureStep();
		
		boolean introStart = true;
		if (lectureStep.getIntroImageResourceId() == 0) {
			introStart = false;
		} else if (lectureStep.useChunk()) {
			// Chunked steps show their intro only before the first chunk, not on each chunk.
			introStart = currentLecture.getStudyInfo().isFirstChunk();
		}
		
		if (!introStart) {
			onIntroComplete();
		} else {
			introHandler = new StepIntroHandler(lectureStep);
			introHandler.showIntro(this);
		}
	}

	/**
	 * 앱이 일시정지되었을 때 호출되는 함수
	 */
	@Override
	public void OnActivityPaused() {
		View v = rootView.findViewById(R.id.pause);
		if (v != null) v.setVisibility(View.INVISIBLE);
		
		v = rootView.findViewById(R.id.resume);
		if (v != null) v.setVisibility(View.VISIBLE);

		if (introHandler != null) {
			introHandler.pause();
		} else {
			getCurrentLectureStep().pause();
		}
	}
	
	/**
	 * 앱이 다시 실행되었을 때 호출되는 함수
	 */
	@Override
	public void OnActivityResumed() {
		if (introHandler != null) {
			introHandler.resume();
		} else {
			getCurrentLectureStep().resume();
		}
		
		View v = rootView.findViewById(R.id.pause);
		if (v != null) v.setVisibility(View.VISIBLE);

		v = rootView.findViewById(R.id.resume);
		if (v != null) v.setVisibility(View.INVISIBLE);
	}

	/**
	 * 인트로 화면이 완료되었을 때 호출되는 함수
	 */
	@Override
	public void onIntroComplete() {
		introHandler = null;
		LectureStep lectureStep = getCurrentLectureStep();
		
		// 레이아웃을 로드한다.
		SetViewContent(lectureStep.getViewLayoutId(), lectureStep.showControls());
		lectureStep.activateStep(savedStepInfo, false);
		savedStepInfo = "";
	}

	/**
	 * 각 레슨 스텝의 레이아웃을 실제로 로드하는 함수
	 */
	public View SetViewContent(int id, boolean useControls) {
		// 컨트롤 패널 설정
		rootView.findViewById(R.id.control_panel).setVisibility(useControls ? View.VISIBLE : View.INVISIBLE);
		
		// 컨텐츠 뷰 설정
		ViewGroup contentView = (ViewGroup)rootView.findViewById(R.id.content);
		contentView.removeAllViews();
		LayoutInflater inflater = ConfigManager.getInstance().getActivity().getLayoutInflater();
		return inflater.inflate(id, contentView);
	}

	/**
	 * 이전 단어로 넘어가야 할 때 실행되는 함수
	 */
	public void gotoPrevWord() {
		// Going back is disabled in the concentration step.
		if (!getCurrentLectureStep().getStepId().equals("concentration")) {
			// 오디오 종료
			AudioManager.getInstance().stop();
			ConfigManager.getInstance().setPaused(false);
			
			if (introHandler != null) {
				gotoPrevStep(true);
			} else {
				LectureStep lectureStep = getCurrentLectureStep();
				lectureStep.onBackFling();
			}
		}
	}
	
	/**
	 * 다음 단어로 넘어가야 할 때 실행되는 함수
	 */
	public void gotoNextWord() {
		// 오디오 종료
		AudioManager.getInstance().stop();
		ConfigManager.getInstance().setPaused(false);
		
		if (introHandler != null) {
			introHandler.OnAudioPlayComplete();
		} else {
			LectureStep lectureStep = getCurrentLectureStep();
			lectureStep.onFling();
		}
	}

	/**
	 * 선택된 레슨을 설정하는 함수
	 */
	public void setSelectedLecture(LectureInfo selectedLecture) {
		this.selectedLecture = selectedLecture;
	}
	
	/**
	 * 선택된 레슨 정보를 얻는 함수 
	 */
	public LectureInfo getSelectedLecture() {
		return this.selectedLecture;
	}

	/**
	 * 단어 배열의 순서를 5개 단위 청크로 재배치하는 함수
	 */
	public static WordInfo[] changeWordOrder(WordInfo[] wordList) {
		final int[][] order_table = {
			{1},
			{2, 1},
			{2, 1, 3},
			{3, 4, 1, 2},
			{3, 2, 1, 5, 4},
			{4, 5, 6, 1, 2, 3},
			{4, 5, 6, 7, 1, 2, 3},
			{5, 6, 7, 8, 1, 2, 3, 4},
		};
		
		WordInfo[] newOrderList = new WordInfo[wordList.length];
		// Number of five-word chunks, rounded up: 12 words give 3 chunks, the last holding 2.
		// Lists over 40 words give a chunkCount above 8, past order_table's rows.
		int chunkCount = (wordList.length + ConfigManager.STUDY_CHUNK_SIZE - 1) / ConfigManager.STUDY_CHUNK_SIZE;
		int newStart = 0;
		for (int i = 0; i < chunkCount; i++) {
			// Row chunkCount-1 of order_table says which original chunk fills slot i; table values
			// are 1-based, hence the -1. For 3 chunks the order is chunk 2, chunk 1, chunk 3.
			// Beyond the table the chunks keep their order.
			int org_chunk_index = (chunkCount > order_table.length) ? i : order_table[chunkCount - 1][i] - 1;
			// Each chunk moves with its own size: only the original last chunk can be short, and
			// it may be placed in any slot, so the slots start after the words already placed.
			int wordCount = Math.min(ConfigManager.STUDY_CHUNK_SIZE, wordList.length - org_chunk_index * ConfigManager.STUDY_CHUNK_SIZE);
			for (int j = 0; j < wordCount; j++) {
				int oldPos = org_chunk_index * ConfigManager.STUDY_CHUNK_SIZE + j;
				// Rotates words inside a chunk so that word j lands at (wordCount+2-j) mod
				// wordCount. For 5 words, old 0..4 go to new 2,1,0,4,3.
				int newPos = newStart + (wordCount + 2 - j) % wordCount;
				newOrderList[newPos] = wordList[oldPos];
			}
			newStart += wordCount;
		}
		
		return newOrderList;
	}
}
