/*
 * Shows the lecture list and routes into a lecture. activateHandler sets the title, fills the list
 * from LectureManager.getLectures() and wires up the information button. A row click selects that
 * lecture and chooses the next step from its study state.
 */
package app.syvivia.main_ui.view_handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.syvivia.lecture.LectureInfo;
import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.StudyInfo;
import app.syvivia.main_ui.EVViewHandler;
import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.adapter.LectureInfoArrayAdapter;

import ixvetec.syvivia.lecture2343.R;

/**
 * Lecture list: the package title, one row per lecture and the information button.
 */
public class EVMainHandler implements EVViewHandler, AdapterView.OnItemClickListener, View.OnTouchListener {

	@Override
	public void activateHandler( final Activity activity, final int state ) {
		LectureManager lm = LectureManager.getInstance() ;

		// 1. Package title
		TextView tv = (TextView)activity.findViewById( R.id.title_text ) ;
		tv.setText( lm.getTitle() ) ;

		// 2. Lecture list
		ListView lv = (ListView)activity.findViewById( R.id.list ) ;
		// The adapter gets the same array that onItemClick indexes by position, so row n selects
		// lecture n.
		lv.setAdapter( new LectureInfoArrayAdapter( activity, lm.getLectures() ) ) ;
		lv.setOnItemClickListener( this ) ;

		// 3. Information button
		ImageButton btnInfo = (ImageButton)activity.findViewById( R.id.info_image ) ;
		// The touch listener swaps the icon and returns false, so the click listener below still
		// runs.
		btnInfo.setOnTouchListener( this ) ;
		btnInfo.setOnClickListener( new View.OnClickListener(){ public void onClick( View view ) {
			EVViewManager.getInstance().setCurrentStep( EVViewManager.StepType.Information ) ;
		}}) ;
	}

	@Override
	public int getViewResourceId() {
		return R.layout.step_main ;
	}

	@Override
	public void deactivateHandler( final Activity activity ) {
	}

	@Override
	public int getOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR ;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		LectureManager lm = LectureManager.getInstance() ;
		LectureInfo lectureInfo = lm.getLectures()[position] ;
		// The selection is set before the step changes, because the Start screen reads the
		// selected lecture back from LectureManager when it activates.
		lm.setSelectedLecture( lectureInfo ) ;

		// A lecture in progress resumes where its progress was saved; others choose words first
		StudyInfo.StudyState state = lectureInfo.getStudyInfo().getStudyState() ;
		// Any state other than Studying or Reviewing leads to word selection.
		if ( state == StudyInfo.StudyState.Studying || state == StudyInfo.StudyState.Reviewing )
			EVViewManager.getInstance().setCurrentStep( EVViewManager.StepType.Start ) ;
		else
			EVViewManager.getInstance().setCurrentStep( EVViewManager.StepType.WordSelection ) ;
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		// Other actions, such as moves, leave the icon unchanged.
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			((ImageButton)v).setImageResource( R.drawable.info_icon_down ) ;
			break ;
		case MotionEvent.ACTION_UP:
			((ImageButton)v).setImageResource( R.drawable.info_icon ) ;
			break ;
		}
		return false ;
	}
}
