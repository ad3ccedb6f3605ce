/*
 * Loads images from assets or from files into an ImageView as a bitmap, or into a View as its
 * background. Each method opens a stream, decodes and applies the image, and closes the stream in
 * a finally block. It returns true on success and catches every Throwable, so callers see false
 * instead of an exception. The file-based methods join an optional base directory and the file
 * name with "/".
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageUtil {

	/**
	 * Returns false on any failure, including a missing asset; the stream is closed either way.
	 */
	static public boolean setImageViewBitmapFromAssets(
			Activity activity, final String filePath, ImageView imageView ) {
		boolean ret = false ;
		try {
			InputStream is = activity.getAssets().open( filePath ) ;
			try {
				// decodeStream returns null for data it cannot decode; the view then gets a null
				// bitmap and the method still returns true.
				Bitmap bm = BitmapFactory.decodeStream( is ) ;
				imageView.setImageBitmap( bm ) ;
			}
			finally {
				is.close() ;
			}
			ret = true ;
		}
		catch ( Throwable t ) {
			ret = false ;
		}
		return ret ;
	}

	static public boolean setImageViewBitmapFromFile( final String fileName, ImageView imageView, final String basePath ) {
		String filePath = fileName ;
		// A null or empty basePath uses fileName as given; base "img" and name "a.png" read
		// "img/a.png".
		if ( basePath != null && basePath.length() > 0 )
			filePath = basePath + "/" + fileName ;

		boolean ret = false ;
		try {
			File file = new File(filePath) ;
			InputStream is = new FileInputStream(file) ;
			try {
				Bitmap bm = BitmapFactory.decodeStream( is ) ;
				imageView.setImageBitmap( bm ) ;
			}
			finally {
				is.close() ;
			}
			ret = true ;
		}
		catch ( Throwable t ) {
			ret = false ;
		}
		return ret ;
	}

	static public boolean setViewBackgroundFromAssets(
			Activity activity, final String filePath, View view ) {
		boolean ret = false ;
		try {
			InputStream is = activity.getAssets().open( filePath ) ;
			try {
				Drawable draw = new BitmapDrawable( is ) ;
				view.setBackgroundDrawable( draw ) ;
			}
			finally {
				is.close() ;
			}
			ret = true ;
		}
		catch ( Throwable t ) {
			ret = false ;
		}
		return ret ;
	}

	static public boolean setViewBackgroundFromFile( Activity activity, final String fileName, View view, final String basePath ) {
		String filePath = fileName ;
		// Same path rule as setImageViewBitmapFromFile.
		if ( basePath != null && basePath.length() > 0 )
			filePath = basePath + "/" + fileName ;

		boolean ret = false ;
		try {
			File file = new File(filePath) ;
			InputStream is = new FileInputStream(file) ;
			try {
				Drawable draw = new BitmapDrawable( is ) ;
				view.setBackgroundDrawable( draw ) ;
			}
			finally {
				is.close() ;
			}
			ret = true ;
		}
		catch ( Throwable t ) {
			ret = false ;
		}
		return ret ;
	}
}
