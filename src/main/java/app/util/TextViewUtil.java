/*
 * Sets a TextView's text size, then shrinks it until the text's measured width fits a maximum
 * width.
 */
package app.util;

import android.graphics.Paint;
import android.widget.TextView;

public class TextViewUtil {

	public static void adjustTextSize( TextView textView, int type, float originalSize, float maxWidth ) {
		textView.setTextSize( type, originalSize ) ;
		// A maxWidth of 0 keeps the original size and measures nothing.
		if ( maxWidth == 0 )
			return ;

		Paint paint = textView.getPaint() ;
		String text = textView.getText().toString() ;
		float widthOfText = paint.measureText(text) ;
		float textSize = originalSize ;
		// shrink by 10% steps until the text fits
		while ( widthOfText > maxWidth ) {
			// For example, 20 becomes 18, then 16.2.
			textSize = ( textSize * 9 ) / 10 ;
			textView.setTextSize( type, textSize ) ;
			widthOfText = paint.measureText(textView.getText().toString()) ;
		}
	}

}
