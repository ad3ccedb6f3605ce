/*
 * Builds the word-selection step: it titles the screen with the selected lecture's number, marks
 * which of that lecture's words are to be studied, and binds them to a list where a tap toggles a
 * word's studyNow flag and its check mark. The select-all and select-none buttons set every flag,
 * and update the check marks of rows the list currently holds. After each change, CheckOKEnable
 * enables OK only while at least one flag is set. OK resets the lecture's current study info and
 * moves the view manager to the Start step. activateHandler must run first, because onItemClick
 * and CheckOKEnable read the words field it fills.
 */
package app.syvivia.main_ui.view_handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureInfo;
import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.StudyInfo;
import app.syvivia.lecture.WordInfo;
import app.syvivia.main_ui.EVViewHandler;
import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.adapter.WordInfoArrayAdapter;

import ixvetec.syvivia.lecture2343.R;

public class EVWordSelectionViewHandler implements EVViewHandler, AdapterView.OnItemClickListener {
	protected WordInfo[] words = null ;
	protected LectureInfo lectureInfo = null ;

	@Override
	public void activateHandler( final Activity activity, final int state ) {
		lectureInfo = LectureManager.getInstance().getSelectedLecture();

		// 1. Lecture title
		String lectureText = activity.getResources().getString( R.string.var_lecture_title ) ;
		// The lecture index is zero-based, so index 0 replaces the [lecture_num] placeholder with
		// 1.
		lectureText = lectureText.replace( "[lecture_num]", Integer.toString(lectureInfo.getLectureIndex()+1) ) ;
		TextView tv = (TextView)activity.findViewById( R.id.title_text ) ;
		tv.setText( lectureText ) ;

		// 2. Word list view
		ListView lv = (ListView)activity.findViewById( R.id.list ) ;

		// 3. Load word info; first study selects every word, later ones only the failed words
		words = lectureInfo.getWords() ;
		StudyInfo studyInfo = lectureInfo.getStudyInfo() ;
		// A study count of zero means every word starts selected; with a count of 2, only words
		// the study info reports as failed start selected.
		boolean bAllCheck = ( lectureInfo.getStudyInfo().getStudyCount() == 0 ) ;
		for ( int i=0 ; i<words.length ; i++ ) {
			WordInfo word = words[i] ;
			word.studyNow = bAllCheck || studyInfo.isFailedWord(word) ;
		}

		// 4. OK button check
		CheckOKEnable() ;

		// 5. ListView binding
		WordInfoArrayAdapter adapter = new WordInfoArrayAdapter( activity, words ) ;
		lv.setAdapter( adapter ) ;
		lv.setOnItemClickListener( this ) ;

		// 6. OK button
		Button btnOK = (Button)activity.findViewById( R.id.ok ) ;
		btnOK.setOnClickListener( new View.OnClickListener(){ public void onClick( View view ) {
			LectureManager lm = LectureManager.getInstance() ;
			// The reset runs before the step changes, so it has happened by the time the Start
			// step takes over.
			lm.getSelectedLecture().getStudyInfo().resetCurrentStudyInfo() ;
			EVViewManager.getInstance().setCurrentStep( EVViewManager.StepType.Start ) ;
		}}) ;

		// 7. SelectAll button
		Button btnSelectAll = (Button)activity.findViewById( R.id.select_all ) ;
		btnSelectAll.setOnClickListener( new View.OnClickListener(){ public void onClick( View view ) {
			// The list is looked up at click time through the activity held by ConfigManager, not
			// captured from activateHandler.
			ListView lv = (ListView)ConfigManager.getInstance().getActivity().findViewById( R.id.list ) ;
			LectureManager lm = LectureManager.getInstance() ;
			WordInfo[] words = lm.getSelectedLecture().getWords() ;
			for ( int i=0 ; i<words.length ; i++ ) {
				words[i].studyNow = true ;
				// getChildAt reaches only rows the list currently holds as child views, so for
				// other rows only the flag changes here.
				View child = lv.getChildAt( i ) ;
				if ( child != null ) {
					View check = child.findViewById( R.id.check ) ;
					check.setVisibility( View.VISIBLE ) ;
				}
			}
			CheckOKEnable() ;
		}}) ;

		// 8. SelectNone button
		Button btnSelectNone = (Button)activity.findViewById( R.id.select_none ) ;
		btnSelectNone.setOnClickListener( new View.OnClickListener(){ public void onClick( View view ) {
			ListView lv = (ListView)ConfigManager.getInstance().getActivity().findViewById( R.id.list ) ;
			LectureManager lm = LectureManager.getInstance() ;
			WordInfo[] words = lm.getSelectedLecture().getWords() ;
			for ( int i=0 ; i<words.length ; i++ ) {
				words[i].studyNow = false ;
				View child = lv.getChildAt( i ) ;
				if ( child != null ) {
					View check = child.findViewById( R.id.check ) ;
					check.setVisibility( View.INVISIBLE ) ;
				}
			}
			CheckOKEnable() ;
		}}) ;
	}

	@Override
	public int getViewResourceId() {
		return R.layout.step_word_selection ;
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
		// position indexes the words field directly, so list order must match the array given to
		// the adapter.
		WordInfo word = words[position] ;
		word.studyNow = !word.studyNow ;
		View check = view.findViewById( R.id.check ) ;
		check.setVisibility( word.studyNow ? View.VISIBLE : View.INVISIBLE ) ;
		CheckOKEnable() ;
	}

	protected void CheckOKEnable() {
		boolean bVisible = false ;
		for ( int i=0 ; i<words.length ; i++ ) {
			if ( words[i].studyNow ) {
				bVisible = true ;
				break ;
			}
		}
		// OK is found through the activity held by ConfigManager, so that activity must be showing
		// this step's layout.
		Activity activity = ConfigManager.getInstance().getActivity() ;
		View btnOK = activity.findViewById( R.id.ok ) ;
		btnOK.setEnabled( bVisible ) ;
	}
}
