/*
 * Tracks one lecture's study progress. This covers the study state, elapsed study time across
 * pauses, test counts, a list of failed words, and the chunk of words currently shown. Chunks come
 * from walking lectureInfo's words from the cursor nextWord, keeping only words with studyNow set,
 * up to ConfigManager.STUDY_CHUNK_SIZE. setNextChunk moves forward and setPrevChunk moves back,
 * both leaving nextWord one past the chunk's last word. saveCurrentState and restoreCurrentState
 * persist this under preference keys prefixed "lecture_N_", where N is lectureIndex+1.
 */
package app.syvivia.lecture;

import android.content.SharedPreferences;
import android.util.Log;

import app.syvivia.config.ConfigManager;

import java.util.ArrayList;
import java.util.Date;

public class StudyInfo {

  public enum StudyState {
    NoTouch,
    Studying,
    Reviewing,
    Completed
  };

  protected LectureInfo lectureInfo;
  protected ArrayList<WordInfo> failedWords = new ArrayList<WordInfo>(20);
  protected int studyCount = 0;
  protected int totalTestCount = 0;
  protected int correctTestCount = 0;
  protected StudyState studyState = StudyState.NoTouch;
  protected WordInfo[] currentChunk = null;
  protected boolean isFirstChunk = true;

  /**
   * Index into the lecture's words of the next word to examine; after a chunk is built it points
   * just past that chunk's last word.
   */
  protected int nextWord = 0;
  /**
   * Milliseconds of study accumulated so far; resumedTime is the clock reading when the current
   * running span began.
   */
  protected long studyTime = 0;
  protected long resumedTime = 0;
  protected int currentLectureStep = 0;
  protected String savedStepInfo = "";
  /**
   * -1 means no chunk has been built yet; setNextChunk increments it on each success.
   */
  protected int currentChunkIndex = -1;

  public StudyInfo(LectureInfo lectureInfo) {
    this.lectureInfo = lectureInfo;
  }

  public void start() {
    // Only NoTouch and Completed start a fresh session with counters and time zeroed; Studying or
    // Reviewing just restart the clock and keep their counts.
    switch (studyState) {
      case NoTouch : {
        studyState = StudyState.Studying;
      }break;
      case Completed : {
        studyState = StudyState.Reviewing;
      }break;
      default : {
        resume();
        return;
      }
    }
    resumedTime = new Date().getTime();
    totalTestCount = 0;
    correctTestCount = 0;
    studyTime = 0;
    Log.d("SyviViaRoid", "StudyTime(Start) : "+studyTime+"ResumedTime : " + resumedTime);
  }

  public void pause() {
    long now = new Date().getTime();
    // Adds the span since the last start or resume, so each pause must follow one of those or the
    // same span is counted twice.
    studyTime += now-resumedTime;
    Log.d("SyviViaRoid", "StudyTime(Paused) : "+studyTime);
  }

  public void resume() {
    resumedTime = new Date().getTime();
    Log.d("SyviViaRoid", "StudyTime(Resume) : "+studyTime + "ResumedTime : " + resumedTime);
  }

  public void complete() {
    long now = new Date().getTime();
    studyTime += now-resumedTime;
    Log.d("SyviViaRoid", "StudyTime(Completed) : "+studyTime + "ResumedTime : " + resumedTime);
    studyCount += 1;
    studyState = StudyState.Completed;
  }

  public void resetCurrentStudyInfo() {
    studyTime = 0;
    totalTestCount = 0;
    correctTestCount = 0;
    currentLectureStep = 0;
    savedStepInfo = "";
    resetChunk();
    // Clearing tested on every word lets addTestResult again treat the next answer for each word
    // as its first.
    for (int i=0; i < lectureInfo.words.length; i++) {
      lectureInfo.words[i].tested = false;
    }
  }

  public long getStudyTime() {
    return (int)studyTime;
  }

  public int getStudyCount() {
    return studyCount;
  }

  public int getTotalTestCount() {
    return totalTestCount;
  }

  public int getCorrectTestCount() {
    return correctTestCount;
  }

  public void addTestResult(WordInfo wordInfo, boolean bCorrect) {
    totalTestCount += 1;
    if (bCorrect) {
      // A correct answer removes a word from the failed list only if the word was not tested yet.
      // For example, a miss adds the word and marks it tested, and a later correct answer then
      // leaves it listed.
      if (!wordInfo.tested) failedWords.remove(wordInfo);
      correctTestCount += 1;
    } else {
      if (!failedWords.contains(wordInfo)) {
        failedWords.add(wordInfo);
      }
    }
    wordInfo.tested = true;
  }

  public boolean isFailedWord(WordInfo wordInfo) {
    return (failedWords.contains(wordInfo));
  }

  /**
   * Walks backward from nextWord, first skipping as many studyNow words as the current chunk
   * holds, then collecting up to STUDY_CHUNK_SIZE more, prepended to keep ascending order. With
   * size 3, six studyNow words and the chunk at 3..5 (nextWord 6), it skips 5, 4 and 3, then
   * collects 2, 1 and 0. startWord becomes 3, so nextWord ends at 3 and the chunk is [0,1,2].
   */
  public boolean setPrevChunk() {
    if (!isFirstChunk) {
      WordInfo[] words = lectureInfo.getWords();
      ArrayList<WordInfo> array = new ArrayList<WordInfo>();
      int skip = currentChunk.length;
      int startWord = 0;
      while (nextWord > 0) {
        WordInfo word = words[--nextWord];
        if (!word.studyNow) continue;
        if (skip-- > 0) continue;
        if (array.size() == 0) startWord = nextWord+1;
        array.add(0, word);
        if (array.size() >= ConfigManager.STUDY_CHUNK_SIZE) break;
      }
      if (array.size() == 0) return false;
      --currentChunkIndex;
      nextWord = startWord;
      currentChunk = array.toArray(new WordInfo[0]);
      // Recomputed from the index, so stepping back to index 0 marks the first chunk again.
      isFirstChunk = currentChunkIndex < 1;
      return true;
    } else return false;
  }

  public boolean setNextChunk() {
    // The very first build, from index -1, leaves isFirstChunk unchanged; any later forward step
    // clears it.
    if (currentChunkIndex != -1) isFirstChunk = false;
    WordInfo[] words = lectureInfo.getWords();
    ArrayList<WordInfo> array = new ArrayList<WordInfo>();
    while (nextWord < words.length) {
      WordInfo word = words[nextWord++];
      if (!word.studyNow) continue;
      array.add(word);
      if (array.size() >= ConfigManager.STUDY_CHUNK_SIZE) break;
    }
    // With no studyNow words left, the current chunk and index stay as they were and the caller
    // gets false.
    if (array.size() == 0) return false;
    currentChunk = array.toArray(new WordInfo[0]);
    ++currentChunkIndex;
    return true;
  }

  public WordInfo[] getCurrentChunk() {
    return currentChunk;
  }

  public boolean isFirstChunk() {
    return isFirstChunk;
  }

  public StudyState getStudyState() {
    return studyState;
  }

  public String getSavedStepInfo() {
    return savedStepInfo;
  }

  /**
   * Rewinds the cursor and rebuilds the chunk from the first studyNow word.
   */
  protected void resetChunk() {
    nextWord = 0;
    currentChunkIndex = -1;
    isFirstChunk = true;
    setNextChunk();
  }

  protected int getCurrentLectureStep() {
    return this.currentLectureStep;
  }

  protected void setCurrentLectureStep(int currentStep) {
    this.currentLectureStep = currentStep;
  }

  protected void saveCurrentState(SharedPreferences.Editor editor, String stepInfo) {
    // The clock is paused and resumed around the save so the stored studyTime includes the running
    // span. resume then restarts the span at now, so that time is not counted again.
    boolean isPaused = ConfigManager.getInstance().isPaused();
    if (!isPaused) {
      pause();
    }
    String prefix = "lecture_" + Integer.toString(lectureInfo.lectureIndex+1)+"_";
    editor.putLong(prefix+"study_time", studyTime);
    editor.putInt(prefix+"study_count", studyCount);
    editor.putInt(prefix+"total_test_count", totalTestCount);
    editor.putInt(prefix+"correct_test_count", correctTestCount);
    editor.putInt(prefix+"current_lecture_step", currentLectureStep);
    editor.putString(prefix+"study_state", studyState.toString());
    editor.putString(prefix+"step_info", stepInfo);
    savedStepInfo = stepInfo;
    String failedWords = "";
    for (int i=0; i < this.failedWords.size(); i++) {
      // Failed words are stored as names, each followed by ';'.
      failedWords += this.failedWords.get(i).wordName + ";";
    }
    editor.putString(prefix+"failed_words", failedWords);
    if (currentChunk != null && currentChunk.length != 0) {
      // Only the chunk's first word name is saved; restore finds the chunk again from it.
      editor.putString(prefix+"first_chunk_word", currentChunk[0].wordName);
    } else {
      editor.putString(prefix+"first_chunk_word", "");
    }
    String uncheckedWords = "";
    WordInfo[] words = lectureInfo.words;
    for (int i=0; i < words.length; i++) {
      // Words with studyNow cleared are saved as unchecked, so restore can clear their flag again.
      if (!words[i].studyNow) {
        uncheckedWords += words[i].wordName + ";";
      }
    }
    editor.putString(prefix+"unchecked_words", uncheckedWords);
    if (!isPaused) resume();
  }

  protected void restoreCurrentState(SharedPreferences preferences) {
    String prefix = "lecture_" + Integer.toString(lectureInfo.lectureIndex+1)+"_";
    studyTime = preferences.getLong(prefix+"study_time", 0);
    studyCount = preferences.getInt(prefix+"study_count", 0);
    totalTestCount = preferences.getInt(prefix+"total_test_count", 0);
    correctTestCount = preferences.getInt(prefix+"correct_test_count", 0);
    currentLectureStep = preferences.getInt(prefix+"current_lecture_step", 0);
    studyState = StudyState.valueOf(preferences.getString(prefix+"study_state", "NoTouch"));
    savedStepInfo = preferences.getString(prefix+"step_info", "");
    String[] failedWords = preferences.getString(prefix+"failed_words", "").split(";");
    WordInfo[] words = lectureInfo.getWords();
    // Each lecture word whose name appears in the saved list is appended to failedWords, in
    // lecture order.
    for (int i=0; i < words.length; i++) {
      WordInfo word = words[i];
      for (int j=0; j < failedWords.length; j++) {
        if (failedWords[j].equals(word.wordName)) {
          this.failedWords.add(word);
          break;
        }
      }
    }
    // Wrapping the list in ';' on both sides makes indexOf match whole names only. For example,
    // ";cat;dog;;" does not contain ";at;".
    String uncheckedWords = ";" + preferences.getString(prefix+"unchecked_words", "") + ";";
    for (int i=0; i < words.length; i++) {
      if (uncheckedWords.indexOf(";"+words[i].wordName+";") == -1) {
        words[i].studyNow = true;
      } else {
        words[i].studyNow = false;
      }
    }
    String firstChunkWord = preferences.getString(prefix+"first_chunk_word", "");
    nextWord = 0;
    if (firstChunkWord.length() > 0) {
      nextWord = lectureInfo.getWordIndex(firstChunkWord);
      // One less than the stored chunk index, because the setNextChunk call below increments it
      // back.
      currentChunkIndex = lectureInfo.getChunkIndex(firstChunkWord)-1;
    }
    // A saved word name not found in the lecture falls back to starting from the first word.
    if (nextWord == -1) nextWord = 0;
    isFirstChunk = (currentChunkIndex == -1);
    setNextChunk();
  }
}
