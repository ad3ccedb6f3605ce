/*
 * Runs a lecture on the lecture screen. activateHandler registers this object for touches and
 * clicks on the four control buttons, then hands the layout root to LectureManager.startLecture
 * for the selected lecture. Clicks move between words through LectureManager or set
 * ConfigManager's paused flag; touches only swap the button images between pressed and normal.
 */
package app.syvivia.main_ui.view_handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureManager;
import app.syvivia.main_ui.EVViewHandler;

import ixvetec.syvivia.lecture2343.R;

/**
 * Lecture screen: LectureManager fills content with each step, and the control panel's buttons
 * move between words and pause or resume the step.
 */
public class EVLectureViewHandler implements EVViewHandler, View.OnClickListener, View.OnTouchListener {

	@Override
	public void activateHandler( final Activity activity, final int state ) {
		int[] buttons = { R.id.prev, R.id.pause, R.id.resume, R.id.skip } ;
		for ( int i=0 ; i<buttons.length ; i++ ) {
			View button = activity.findViewById( buttons[i] ) ;
			// Each button gets both listeners: onTouch changes the image and returns false, so the
			// click still reaches onClick.
			button.setOnTouchListener( this ) ;
			button.setOnClickListener( this ) ;
		}

		// The root view holds content and control_panel
		ViewGroup rootView = (ViewGroup)activity.findViewById( R.id.content ).getParent() ;
		LectureManager lm = LectureManager.getInstance() ;
		lm.startLecture( lm.getSelectedLecture(), rootView ) ;
	}

	@Override
	public int getViewResourceId() {
		return R.layout.step_lecture ;
	}

	@Override
	public void deactivateHandler( final Activity activity ) {
	}

	@Override
	public int getOrientation() {
		// StepStudy sizes its texts for half of the landscape width
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ;
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.prev:
			LectureManager.getInstance().gotoPrevWord() ;
			break ;
		case R.id.skip:
			LectureManager.getInstance().gotoNextWord() ;
			break ;
		case R.id.pause:
			// Only the shared paused flag changes here; the running step reacts only through code
			// that reads that flag.
			ConfigManager.getInstance().setPaused( true ) ;
			break ;
		case R.id.resume:
			ConfigManager.getInstance().setPaused( false ) ;
			break ;
		}
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		int image = 0 ;
		boolean down = ( event.getAction() == MotionEvent.ACTION_DOWN ) ;
		// Only DOWN and UP change the image; moves and all other actions return early and leave it
		// as it is.
		if ( !down && event.getAction() != MotionEvent.ACTION_UP )
			return false ;

		switch ( v.getId() ) {
		case R.id.prev:		image = down ? R.drawable.prev_btn_down : R.drawable.prev_btn ; break ;
		case R.id.pause:	image = down ? R.drawable.pause_btn_down : R.drawable.pause_btn ; break ;
		case R.id.resume:	image = down ? R.drawable.resume_btn_down : R.drawable.resume_btn ; break ;
		case R.id.skip:		image = down ? R.drawable.skip_btn_down : R.drawable.skip_btn ; break ;
		}
		((ImageButton)v).setImageResource( image ) ;
		return false ;
	}
}
