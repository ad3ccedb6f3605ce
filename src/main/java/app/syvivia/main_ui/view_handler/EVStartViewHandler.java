package app.syvivia.main_ui.view_handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureInfo;
import app.syvivia.lecture.LectureManager;
import app.syvivia.main_ui.EVViewHandler;
import app.syvivia.main_ui.EVViewManager;

import ixvetec.syvivia.lecture2343.R;

/**
 * Start screen: opens the selected lecture (word details and media files) and then offers the
 * start button, which enters the lecture as a forward fling does.
 */
public class EVStartViewHandler implements EVViewHandler, LectureInfo.OnLectureOpenListener, View.OnTouchListener {
	/**
	 * Kept for onLectureOpen, which needs the index for its error text.
	 */
	protected LectureInfo lectureInfo = null ;

	@Override
	public void activateHandler( final Activity activity, final int state ) {
		lectureInfo = LectureManager.getInstance().getSelectedLecture() ;

		// 1. Lecture title, one-based
		String lectureText = activity.getResources().getString( R.string.var_lecture_title ) ;
		// The index is zero-based, so index 0 shows as lecture 1.
		lectureText = lectureText.replace( "[lecture_num]", Integer.toString( lectureInfo.getLectureIndex()+1 ) ) ;
		TextView tv = (TextView)activity.findViewById( R.id.class_title ) ;
		tv.setText( lectureText ) ;

		// 2. Start button, shown once the lecture is opened
		ImageButton btnOK = (ImageButton)activity.findViewById( R.id.ok ) ;
		btnOK.setOnTouchListener( this ) ;
		// The listener is set now, but the button only becomes visible in onLectureOpen.
		btnOK.setOnClickListener( new View.OnClickListener(){ public void onClick( View view ) {
			EVViewManager.getInstance().setCurrentStep( EVViewManager.StepType.Lecture ) ;
		}}) ;

		// 3. Open the lecture; onLectureOpen reports the result
		lectureInfo.open( this ) ;
	}

	@Override
	public void onLectureOpen( boolean success ) {
		// The result can arrive after this screen was left
		if ( EVViewManager.getInstance().getCurrentStepHandler() != this )
			return ;

		if ( !success ) {
			// The number is one-based, as in the title.
			ConfigManager.setLastError( "Cannot Open Lecture " + ( lectureInfo.getLectureIndex()+1 ) ) ;
			ConfigManager.getInstance().exitApp( "Lecture Open Error" ) ;
			return ;
		}

		// The callback gets no activity, so the current one is taken from ConfigManager.
		Activity activity = ConfigManager.getInstance().getActivity() ;
		activity.findViewById( R.id.loading ).setVisibility( View.INVISIBLE ) ;
		activity.findViewById( R.id.ok ).setVisibility( View.VISIBLE ) ;
	}

	@Override
	public int getViewResourceId() {
		return R.layout.step_start ;
	}

	@Override
	public void deactivateHandler( final Activity activity ) {
	}

	@Override
	public int getOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR ;
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			((ImageButton)v).setImageResource( R.drawable.start_btn_down ) ;
			break ;
		case MotionEvent.ACTION_UP:
			((ImageButton)v).setImageResource( R.drawable.start_btn ) ;
			break ;
		}
		return false ;
	}
}
