package app.syvivia.lecture;

/**
 * 각 레슨의 스텝을 담당하는 클래스들의 인터페이스
 */
public interface LectureStep {
	/**
	 * 스텝의 ID를 얻는 함수  
	 */
	public String getStepId();
	/**
	 * 스텝이 콘트롤 패널을 보여줘야 하는 지를 반환하는 함수
	 */
	public boolean showControls();
	/**
	 * 스텝의 인트로화면에 사용될 이미지의 레소스 아이디를 반환하는 함수
	 */
	public int getIntroImageResourceId();
	/**
	 * 스텝의 인트로에서 배경음악으로 사용될 MP3파일의 레소스 아이디를 반환하는 함수
	 */
	public int getIntroMP3ResourceId();
	/**
	 * 스텝의 이름에 해당하는 레소스 아이디를 반환하는 함수
	 */
	public int getStepNameResourceId();
	/**
	 * 스텝의 레이아웃 레소스 아이디를 반환하는 함수
	 */
	public int getViewLayoutId();
	/**
	 * 스텝이 청크를 사용하는 지를 반환하는 함수
	 */
	public boolean useChunk();
	/**
	 * 스텝이 활성화되었을 때 호출되는 함수
	 */
	public void activateStep(String savedStepInfo, boolean lastWord);
	/**
	 * 스텝을 비활성화할 때 호출되는 함수
	 */
	public void deactivateStep();
	/**
	 * 현재 스텝의 상태 정보를 반환하는 함수
	 */
	public String getCurrentStateInfo();
	/**
	 * 앱이 일시정지되었을 때 호출되는 함수
	 */
	public void pause();
	/**
	 * 앱이 다시 실행되었을 때 호출되는 함수
	 */
	public void resume();
	/**
	 * 사용자가 화면을 드래그해서 이전으로 넘어갈려고 할 때 호출되는 함수
	 */
	public void onBackFling();
	/**
	 * 사용자가 화면을 드래그해서 다음으로 넘어갈려고 할 때 호출되는 함수
	 */
	public void onFling();
}
