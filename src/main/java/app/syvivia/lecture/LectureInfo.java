/*
 * Represents one lecture class: its words, built from a name list, and study progress restored
 * from SharedPreferences through StudyInfo. open starts a worker thread running run, which reads
 * the lecture package zip, parses the class word list XML into the WordInfo objects and extracts
 * each word's image and audio files into the class folder. It then posts message 1, whose arg1
 * reports success. handleMessage, on the handler's thread, records the result, clears openThread
 * and calls the listener. close raises the cancel flag, waits for the worker, drops any pending
 * result and clears the words, and only one open can be in flight at a time.
 */
package app.syvivia.lecture;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.syvivia.config.ConfigManager;
import app.util.FileUtil;
import app.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LectureInfo extends Handler implements Runnable {
	
	public interface OnLectureOpenListener{
		public void onLectureOpen(boolean success);
	};
	
	protected int lectureIndex;
	protected WordInfo[] words;
	protected StudyInfo studyInfo = null;
	
	protected Thread openThread = null;
	/**
	 * Volatile because close writes it on the caller's thread while the worker reads it in
	 * extractContentFile.
	 */
	protected volatile boolean cancelled = false;
	protected OnLectureOpenListener listener = null;
	protected boolean opened = false;
	
	/**
	 * One WordInfo per name, in list order; run later fills them from the XML by the same
	 * position.
	 */
	protected LectureInfo(int lectureIndex,	String[] words, SharedPreferences studyInfo){
		this.lectureIndex = lectureIndex;
		this.words = new WordInfo[words.length];
		for(int i = 0 ; i < words.length ; ++i){
			this.words[i] = new WordInfo();
			this.words[i].wordName = words[i];
		}

		this.studyInfo = new StudyInfo(this);
		this.studyInfo.restoreCurrentState(studyInfo);
	}
	
	@Override
	public void handleMessage(Message msg){

		super.handleMessage(msg);

		// arg1 is 1 only when run finished parsing and extraction.
		opened = (msg.arg1 == 1);
		openThread = null;
		if (listener != null)
			listener.onLectureOpen(opened);
	}

	public int getLectureIndex(){
		return this.lectureIndex;
	}
	
	public boolean open(OnLectureOpenListener listener) {
		
		// Refuses a second open while one is running; openThread is cleared again by handleMessage
		// or close.
		if (openThread != null)
			return false;

		cancelled = false;
		this.listener = listener;

		openThread = new Thread(this);
		openThread.start();
		return true;
	}
	
	public void close(){
		if (openThread == null)
			return;
		
		cancelled = true;

		try {
			// The worker stops at its next extractContentFile check by throwing "Cancelled", which
			// run catches before still posting its result.
			openThread.join();
		}catch(Throwable t){
			
		}

		// Drops the result run may already have posted, so the listener is not called after close.
		removeMessages(1);
		
		openThread = null;
		opened = false;
		
		for(int i = 0 ; i < words.length ; ++i){
			words[i].clear();
		}
	}
	
	/**
	 * Exact, case-sensitive linear search returning the first match, or -1.
	 */
	public int getWordIndex(String wordName){
		int index;
		for(index = 0 ; index < words.length ; ++index)
			if (words[index].wordName.equals(wordName))
				return index;
		return -1;
	}
	
	/**
	 * Counts only words marked studyNow, in groups of STUDY_CHUNK_SIZE; e.g. if the target is the
	 * seventh such word, five earlier words close chunk 0 and it returns 1. A name that is not
	 * found or not marked also returns 0.
	 */
	public int getChunkIndex(String wordName){
		int chunkIndex = 0;
		int wordCount = 0;
		for(int i = 0 ; i < words.length ; ++i){
			if (!words[i].studyNow)
				continue;
			if (words[i].wordName.equals(wordName))
				return chunkIndex;
			++wordCount;
			if (wordCount >= ConfigManager.STUDY_CHUNK_SIZE){
				++chunkIndex;
				wordCount = 0;
			}
		}
		return 0;
	}
	
	protected void extractContentFiles(ZipFile zf)
		throws Throwable {
		
		// lectureIndex is zero-based, so index 0 maps to folder "class_1/".
		String path = "class_" + (this.lectureIndex + 1) + "/";
		path = ConfigManager.getInstance().getBaseFolder() + "/" + path;
		
		// create image and audio folders
        File dir1 = new File(path + "image");
        dir1.mkdirs();
        
        File dir2 = new File(path + "audio");
        dir2.mkdirs();

        // Entry prefix inside the zip, relative and without the base folder.
        String package_file_name = "class_" + (this.lectureIndex + 1) + "/";

		for(int i = 0 ; i < words.length ; ++i){
			WordInfo word = words[i];
			
			extractContentFile(zf, package_file_name, "image/", word.mmFiles.image);
			extractContentFile(zf, package_file_name, "audio/", word.mmFiles.clueVoice);
			extractContentFile(zf, package_file_name, "audio/", word.mmFiles.koreanVoice);
			extractContentFile(zf, package_file_name, "audio/", word.mmFiles.manStandardVoice);
			extractContentFile(zf, package_file_name, "audio/", word.mmFiles.voiceStemComment);
			extractContentFile(zf, package_file_name, "audio/", word.mmFiles.womanStandardVoice);
			
			for(int j = 0 ; j < word.lexStems.length ; ++j)
				extractContentFile(zf, package_file_name, "audio/", word.lexStems[j].voiceStem);
		}
	}
	
	protected void extractContentFile(ZipFile zf, String packFilename, String pathInPackage, String filename)
		throws Throwable {

		// Checked before each file, so cancellation takes effect between files.
		if (cancelled)
			throw new Throwable("Cancelled");

		// Words without a given media file leave that field empty, and it is skipped.
		if((filename == null) || (filename.length() == 0)){
			return;
		}
		String path = "class_" + (this.lectureIndex + 1) + "/";
		String classFolder = ConfigManager.getInstance().getBaseFolder() + "/" + path;
		path = classFolder + pathInPackage + filename;
		String pathInZipFile = packFilename + pathInPackage + filename;

		// Canonical paths keep the destination inside the class folder; a name with ".." that
		// leads elsewhere is logged and skipped.
		if (!isInsideFolder(classFolder, FileUtil.replaceExtName(path, "evd"))){
			Log.d("SyviViaRoid", "Cannot Extract File : " + path);
			return;
		}

		// retry with the first letter of the entry name capitalized
		if (!extractFile(zf, pathInZipFile, FileUtil.replaceExtName(path, "evd")) &&
				!extractFile(zf, packFilename + pathInPackage + filename.substring(0, 1).toUpperCase() + filename.substring(1, filename.length()), FileUtil.replaceExtName(path, "evd"))){
		
			Log.d("SyviViaRoid", "Cannot Extract File : " + path);
		}
	}
	
	/**
	 * The appended separator stops "/x/class_1" from matching a target under "/x/class_12".
	 */
	private static boolean isInsideFolder(String folder, String path) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}
	
	protected boolean extractFile(ZipFile zf, String entryPath, String destPath){
		
		ZipEntry entry = zf.getEntry(entryPath);
		if (entry == null){
			return false;
		}
		
		// A destination that is readable and already has the entry's size is reused, so reopening
		// a lecture skips rewriting.
		int fileSize = (int)entry.getSize();

		File file = new File(destPath);
		if (file.canRead() && ((int)file.length() == fileSize)){
			return true;
		}
			
		InputStream is = null;
		FileOutputStream fos = null;
		boolean result = false;
		
		try {
			is = zf.getInputStream(entry);
			if (is == null)
				throw new Throwable("");
			
			file.createNewFile();
			
			int totalRead = 0;
			fos = new FileOutputStream(file);
			// The whole entry is buffered in memory and written in one call.
			byte[] buffer = new byte[fileSize];
			while(totalRead < fileSize){
				totalRead += is.read(buffer, totalRead, fileSize - totalRead);
			}
			
			fos.write(buffer);
			
			result = true;
		}catch(Throwable t){
		}
		// Both streams are closed whether the copy succeeded or threw, and any throwable makes the
		// result false.
		FileUtil.safeCloseInputStream(is);
		FileUtil.safeCloseOutputStream(fos);
		
		return result;
	}
	
	public void run() {

		// Local copy: if already opened, nothing is read and success is reported straight away.
		boolean opened = this.opened;
		
		if (!opened){
			ZipFile zf = null;
			InputStream is = null;
			
			String word_list_file_name = "class_" + (this.lectureIndex + 1) + ConfigManager.WORD_LIST_XML_FILENAME;
			
			try {
				do{
					zf = new ZipFile(ConfigManager.getInstance().getBaseFolder() + ConfigManager.LECTURE_PACKAGE_FILENAME);

					is = ZipUtil.extractInputStream(zf, word_list_file_name);
					if (is == null)
						throw new Throwable("Invalid Word List File");
					
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document doc = builder.parse(is);
					
					NodeList wordNodes = doc.getDocumentElement().getElementsByTagName("word");
					// XML word nodes are matched to words by position, so their order must follow
					// the names given to the constructor.
					for(int i = 0 ; i < wordNodes.getLength() ; ++i){
						words[i].parse(wordNodes.item(i));
					}
					extractContentFiles(zf);
					opened = true;
					
				}while(false);
			} catch (Throwable t) {
				Log.d("SyviViaRoid", t.getMessage(), t);
			}
			
			try{
				if (is != null)
					is.close();
				if (zf != null)
					zf.close();
	        } catch(Throwable t){

	        }
		}
		// Posted to the handler's thread, where handleMessage reads arg1 as 1 for success and 0
		// for failure.
		this.sendMessage(this.obtainMessage(1, opened?1:0,0));
	}

	public boolean isOpened(){
		return this.opened;
	}
	
	public WordInfo[] getWords(){
		return this.words;
	}
	
	public StudyInfo getStudyInfo(){
		return this.studyInfo;
	}
}
