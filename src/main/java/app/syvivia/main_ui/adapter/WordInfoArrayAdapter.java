/*
 * Builds each row of the word selection list: the word name, a check mark when studyNow is set,
 * and text coloured red for words that the selected lecture's StudyInfo reports as failed and
 * white otherwise. The StudyInfo is fetched once in the constructor, so a lecture must already be
 * selected in LectureManager before the adapter is created.
 */
package app.syvivia.main_ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.syvivia.lecture.LectureInfo;
import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.StudyInfo;
import app.syvivia.lecture.WordInfo;

import ixvetec.syvivia.lecture2343.R;

public class WordInfoArrayAdapter extends ArrayAdapter<WordInfo>
{
	protected Activity context;
	protected WordInfo[] items;
	protected StudyInfo studyInfo;
	
	public WordInfoArrayAdapter(Context context, WordInfo[] objects)
	{
		super(context, R.layout.row_lecture_selection, objects);
		this.context = (Activity)context;
		items = objects;
		
		LectureManager lectureMgr = LectureManager.getInstance();
		LectureInfo selLectureInfo = lectureMgr.getSelectedLecture();
		studyInfo = selLectureInfo.getStudyInfo();
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	{
			View item = convertView;			
			if(item == null) item = context.getLayoutInflater().inflate(R.layout.row_word_selection, null);
			
			WordInfo wordInfo = items[position];

			TextView wordText = (TextView) item.findViewById(R.id.item_text);
			wordText.setText(wordInfo.wordName);
			
			// check 표시
			ImageView checkView = (ImageView)item.findViewById(R.id.check);
			// INVISIBLE rather than GONE keeps the check's layout space whether or not a row is
			// checked.
			checkView.setVisibility((wordInfo.studyNow == true) ? View.VISIBLE : View.INVISIBLE);
			
			// 틀린 단어 검사 & 표시 
			TextView itemText = (TextView) item.findViewById(R.id.item_text);
			// Both branches set the colour, so a recycled row never keeps the red text of a failed
			// word.
			if(studyInfo.isFailedWord(wordInfo) == true)
				itemText.setTextColor(Color.RED);
			else
				itemText.setTextColor(Color.WHITE);
					
			return item;
	}
}
