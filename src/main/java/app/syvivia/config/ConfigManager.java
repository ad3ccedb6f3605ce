/*
 * Holds app-wide settings and runtime state in one lazily created shared instance: storage file
 * names, study timing constants, the host activity, screen metrics, and orientation and pause
 * state. init must run with the activity before getActivity, getBaseFolder, getLectureCode or the
 * screen getters return anything but their defaults. It creates the lecture folder on external
 * storage and stores the screen's shorter side as width and its longer side as height.
 * setCurrentOrientation and setPaused call their one registered listener only when the value
 * actually changes.
 */
package app.syvivia.config;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import ixvetec.syvivia.lecture2343.R;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class ConfigManager {

	public static String AID = "OA00020274";

	public static final int SAVE_DATA_VERSION = 1; 

	public static final int STUDY_BLINK_TIME = 300;
	public static final int STUDY_CHUNK_SIZE = 5;
	
	/**
	 * 150 MiB in bytes; the int product 157286400 fits in an int before widening to long.
	 */
	public static final long MINIMUM_STORAGE_SIZE = 150 * 1024 * 1024;

	/**
	 * Each name starts with a slash so it can be appended straight to the base folder or to a
	 * "class_N" prefix.
	 */
	public static final String LECTURE_PACKAGE_FILENAME = "/lecture.dat";
	public static final String WORD_LIST_XML_FILENAME = "/word_list.xml";
	public static final String TEMP_PACKAGE_FILENAME = "/temp.dat";
	public static final String INFO_XML_FILENAME= "/lecture_info.xml";
	
	public interface OnOrientationChangeListener {
		public void OnOrientationChange(int newOrientation);
	};

	public interface OnActivityStateListener {
		public void OnActivityPaused();
		public void OnActivityResumed();
	};
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	protected static ConfigManager inst = null;

	private float screenDensity = 0.0f;
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	protected int currentOrientation = 0;
	protected OnOrientationChangeListener onOrientationChangeListener = null;
	
	protected Activity activity = null;
	protected Random random;
	
	/**
	 * Starts as true, so the first setPaused(false) counts as a change and fires
	 * OnActivityResumed.
	 */
	protected boolean isPaused = true;
	protected OnActivityStateListener onActivityStateListener = null;
	
	protected String baseFolder = null;
	protected String lectureCode = null;
	
	protected String lastErrorMessage = "";
	
	/**
	 * Protected so instances come from getInstance; the generator is seeded with the current time
	 * in milliseconds.
	 */
	protected ConfigManager() {
		random = new Random();
		Date date = new Date();
		random.setSeed(date.getTime());
	}
	
	public float getScreenDensity() {
		return this.screenDensity;
	}
	
	public int getScreenWidth() {
		return this.screenWidth;
	}
	
	public int getScreenHeight() {
		return this.screenHeight;
	}
	
	/**
	 * Truncates toward zero, e.g. density 1.5 and 7 dip give 10.5, returned as 10; before init the
	 * density is 0, so every result is 0.
	 */
	public int dipToPixel(float dip) {
		return (int)(this.screenDensity * dip);
	}
	
	public static ConfigManager getInstance() {
		if (inst == null)
			inst = new ConfigManager();
		return inst;
	}
	
	/**
	 * Static so callers need no instance; exitApp appends the stored message to its log line.
	 */
	public static void setLastError(String errorMsg) {
		ConfigManager.getInstance().lastErrorMessage = errorMsg;
	}
	
	/**
	 * Logs the reason together with the last error message, then finishes the activity stored by
	 * init.
	 */
	public void exitApp(String reason) {
		
		String msg = "ExitApp : " + reason + "(" + this.lastErrorMessage + ")";

		Log.d("SyviViaRoid", msg);

		Activity activity = ConfigManager.getInstance().getActivity();
		activity.finish();
	}
	
	public void init(Activity activity){
		this.activity = activity;
		currentOrientation = (activity.getResources().getConfiguration().orientation);
		
		// create folder for application
        File exDir = Environment.getExternalStorageDirectory();
        String path = exDir.getAbsolutePath();

        lectureCode = activity.getResources().getString(R.string.lecture_code);

        // E.g. external storage "/sdcard" and lecture code "123" give
        // "/sdcard/syvivia/lecture_123".
        baseFolder = path + "/syvivia/lecture_";
        baseFolder += lectureCode;

        // A mkdirs failure, or any throwable, is ignored, so the folder may not exist afterwards.
        try {
	        File dir = new File(baseFolder);
	        dir.mkdirs();
        } catch(Throwable t) {
        
        }

		// get screen size
		WindowManager mWMgr = (WindowManager)ConfigManager.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dMetrics = new DisplayMetrics();
		mWMgr.getDefaultDisplay().getMetrics(dMetrics);
		this.screenDensity = dMetrics.density;
		// The shorter side goes to width whatever the orientation at init, e.g. a 1920x1080
		// landscape display gives width 1080 and height 1920.
		this.screenWidth = (dMetrics.widthPixels < dMetrics.heightPixels)?dMetrics.widthPixels:dMetrics.heightPixels;
		this.screenHeight = (dMetrics.widthPixels < dMetrics.heightPixels)?dMetrics.heightPixels:dMetrics.widthPixels;
	}
	
	public Activity getActivity(){
		return this.activity;
	}
	
	public String getBaseFolder(){
		return this.baseFolder;
	}

	public String getLectureCode(){
		return this.lectureCode;
	}
	
	public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
		onOrientationChangeListener = listener;
	}
	public int getCurrentOrientation() {
		return currentOrientation;
	}
	public void setCurrentOrientation(int currentOrientation) {

		// Setting the same value again neither stores nor notifies.
		if (this.currentOrientation != currentOrientation){
			this.currentOrientation = currentOrientation;

			if(onOrientationChangeListener != null)
				onOrientationChangeListener.OnOrientationChange(currentOrientation);
		}
	}

	public Random getRandom(){
		return this.random;
	}
	
	/**
	 * Returns the flag boxed as a Boolean.
	 */
	public Boolean isPaused(){
		return this.isPaused;
	}
	
	public void setPaused(boolean paused){
		
		// Repeated calls with the current value do nothing, so the listener sees only real
		// transitions.
		if (paused != this.isPaused){
			Log.d("SyviViaRoid", "setPaused : " + paused);
			
			this.isPaused = paused;
			if (this.onActivityStateListener != null){
				if (this.isPaused)
					this.onActivityStateListener.OnActivityPaused();
				else
					this.onActivityStateListener.OnActivityResumed();
			}
		}
	}

	public void setOnActivityStateListener(OnActivityStateListener listener) {
		this.onActivityStateListener = listener;
	}
}
