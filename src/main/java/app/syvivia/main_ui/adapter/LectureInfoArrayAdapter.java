/*
 * Builds each row of the lecture selection list from the lecture's 1-based position, its word
 * count and its study state. getView reuses a recycled row when it is given one, and fills the
 * title and count by replacing placeholders in string resources. Row data is read from
 * LectureManager's lecture array at the same position, so that array must be in the same order as
 * the adapter's items.
 */
package app.syvivia.main_ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.syvivia.lecture.LectureInfo;
import app.syvivia.lecture.LectureManager;
import app.syvivia.lecture.StudyInfo;
import app.syvivia.lecture.WordInfo;

import ixvetec.syvivia.lecture2343.R;

public class LectureInfoArrayAdapter extends ArrayAdapter<LectureInfo>
{
	protected Activity context;
	protected LectureInfo[] items;	
	
	public LectureInfoArrayAdapter(Context context, LectureInfo[] objects)
	{
		super(context, R.layout.row_lecture_selection, objects);
		// The cast requires the context to be an Activity, which getView needs for its layout
		// inflater.
		this.context = (Activity)context;
		items = objects;
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	{
			View item = convertView;		
			// A recycled row is overwritten field by field below, so every row has to set its
			// title, count and status text again.
			if(item == null) item = context.getLayoutInflater().inflate(R.layout.row_lecture_selection, null);		
			
			// Lecture Display Name
			TextView itemName = (TextView) item.findViewById(R.id.item_text);
			
			// Show title text with the lecture number
			Integer itemIndex = position+1;
			String itemText = context.getResources().getString(R.string.var_lecture_title);
			// For position 2 the index is 3, so the placeholder [lecture_num] becomes 3.
			itemText = itemText.replace("[lecture_num]", itemIndex.toString());			
			itemName.setText(itemText);
			
			LectureInfo lectureInfo = LectureManager.getInstance().getLectures()[position];

			// Word Count Text
			TextView wordCountText = (TextView)item.findViewById(R.id.count_text);
			WordInfo[] words = lectureInfo.getWords();
			Integer wordCount = words.length;
			itemText = context.getResources().getString(R.string.var_included_word_count);
			itemText = itemText.replace("[word_count]", wordCount.toString());
			wordCountText.setText(itemText);
			
			// Status Text ...
			StudyInfo studyInfo = lectureInfo.getStudyInfo();
			Resources resource = context.getResources();
			TextView statusText = (TextView)item.findViewById(R.id.status_text);
			// Completed is shown in a blue colour and Studying and Reviewing in red; any other
			// state clears the text, so a recycled row shows no stale status.
			switch(studyInfo.getStudyState())
			{
			case Completed:
				statusText.setText(resource.getString(R.string.study_state_completed));
				statusText.setTextColor(Color.rgb(0, 162, 232));
				break;
			case Studying:
				statusText.setText(resource.getString(R.string.study_state_studying));
				statusText.setTextColor(Color.RED);
				break;
			case Reviewing:
				statusText.setText(resource.getString(R.string.study_state_reviewing));
				statusText.setTextColor(Color.RED);
				break;
			default:
				statusText.setText("");
			}			
			return item;
	}
}
