/*
 * Plays a bundled video as a single lecture step and moves the lecture on when the video ends.
 * activateStep hides the video view and posts a message to a Handler. Later, on the thread's
 * message loop, that handler attaches listeners, shows the view and loads the raw resource URI.
 * Playback starts once the player is prepared. Completion or a forward fling calls
 * LectureManager.gotoNextStep, and pause and resume act on the same video view.
 */
package app.syvivia.lecture.step;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.LectureStep;

import ixvetec.syvivia.lecture2343.R;

public class StepConcentration implements LectureStep {

	public static final String STEP_ID = "concentration";
	
	private static final String HEADER = "android.resource://ixvetec.syvivia.lecture2343/raw/";
	
	public String getStepId() {
		return STEP_ID;
	}

	public int getStepNameResourceId() {
		return R.string.step_name_concentration;
	}

	public int getViewLayoutId() {
		return R.layout.lecture_step_concentration;
	}

	public int getIntroImageResourceId() {
		return R.drawable.intro_concentration;
	}

	public int getIntroMP3ResourceId() {
		return R.raw.intro_concentration;
	}

	public void activateStep(String stateInfo, boolean toLastWord) {
		
		// Created with the no-argument constructor, so it is bound to the looper of the thread
		// calling activateStep; the view setup below runs only after activateStep has returned.
		Handler handler = new Handler() {
			
			public void handleMessage(Message msg) {

				Activity activity = ConfigManager.getInstance().getActivity();
				VideoView video = (VideoView)activity.findViewById(R.id.video);
				
				if (video != null) {
					// The video URI is this header plus the raw resource's id.
					Uri vid = Uri.parse(HEADER + R.raw.concentration);
					
					// The end of the video advances the lecture exactly as a forward fling does.
					video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							LectureManager.getInstance().gotoNextStep();
						}
					});
					
					// setVideoURI only begins loading, so playback is started here once the player
					// reports it is prepared.
					video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					
					video.setVisibility(View.VISIBLE);
					video.setVideoURI(vid);
				}
			}
		};

		VideoView video = (VideoView)ConfigManager.getInstance().getActivity().findViewById(R.id.video);
		video.setVisibility(View.INVISIBLE);
		
		// The video stays invisible from here until handleMessage runs and makes it visible with
		// its source set.
		handler.sendMessage(handler.obtainMessage());
	}

	public void deactivateStep() {
	}

	public String getCurrentStateInfo() {
		return "";
	}
	
	public boolean useChunk() {
		return false;
	}

	/**
	 * Pausing also hides the pause view, and resume shows it again.
	 */
	public void pause() {
		Activity activity = ConfigManager.getInstance().getActivity();
		activity.findViewById(R.id.pause).setVisibility(View.INVISIBLE);
		VideoView video = (VideoView)activity.findViewById(R.id.video);
		video.pause();
	}

	public void resume() {
		Activity activity = ConfigManager.getInstance().getActivity();
		activity.findViewById(R.id.pause).setVisibility(View.VISIBLE);
		VideoView video = (VideoView)activity.findViewById(R.id.video);
		video.start();		
	}
	
	public boolean showControls() {
		return true;
	}
	
	public void onFling() {
		LectureManager.getInstance().gotoNextStep();
	}

	public void onBackFling() {
	}
}
