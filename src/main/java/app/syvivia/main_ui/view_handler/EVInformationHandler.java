/*
 * Fills the information screen from LectureManager: the package title, plus the lecture count and
 * total word count written into resource templates; deactivateHandler has nothing to undo.
 */
package app.syvivia.main_ui.view_handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.widget.TextView;

import app.syvivia.lecture.LectureManager;
import app.syvivia.main_ui.EVViewHandler;

import ixvetec.syvivia.lecture2343.R;

/**
 * Information screen: the package title, its lecture count and its total word count.
 */
public class EVInformationHandler implements EVViewHandler {

	@Override
	public void activateHandler( final Activity activity, final int state ) {
		LectureManager lm = LectureManager.getInstance() ;
		Resources res = activity.getResources() ;

		TextView tv = (TextView)activity.findViewById( R.id.title ) ;
		tv.setText( lm.getTitle() ) ;

		tv = (TextView)activity.findViewById( R.id.lecture_count ) ;
		// The number replaces the "[count]" placeholder, so a count of 6 turns "[count]" into "6";
		// a template without the placeholder is shown unchanged.
		tv.setText( res.getString( R.string.var_lecture_count ).replace( "[count]", Integer.toString( lm.getLectureCount() ) ) ) ;

		tv = (TextView)activity.findViewById( R.id.word_count ) ;
		tv.setText( res.getString( R.string.var_word_count ).replace( "[word_count]", Integer.toString( lm.getTotalWordCount() ) ) ) ;
	}

	@Override
	public int getViewResourceId() {
		return R.layout.information ;
	}

	@Override
	public void deactivateHandler( final Activity activity ) {
	}

	@Override
	public int getOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR ;
	}
}
