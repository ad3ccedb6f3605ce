/*
 * Fetches the lecture package over HTTP after checking storage and free space and asking the user
 * first. activateHandler runs the checks on the main thread, then shows either an exit dialog or a
 * confirm dialog. The confirm dialog's positive button calls startDownload, which runs run on a
 * new thread. run posts percentages and one final result back to this Handler, and handleMessage
 * then moves to Splash or offers a retry. Both threads share the cancelled flag: deactivateHandler
 * sets it to stop the loop and silence the messages, and startDownload clears it.
 */
package app.syvivia.main_ui.view_handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.ProgressBar;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureManager;
import app.syvivia.main_ui.EVViewHandler;
import app.syvivia.main_ui.EVViewManager;
import app.util.FileUtil;

import ixvetec.syvivia.lecture2343.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Screen that fetches the lecture package from download_url into the base folder. The download
 * runs in its own thread; progress and the result come back to the main thread as messages.
 */
public class EVDownloadHandler extends Handler implements EVViewHandler, Runnable {
	/**
	 * Message codes sent by the download thread; for MSG_PROGRESS, arg1 carries the percentage
	 * from 0 to 100.
	 */
	protected static final int MSG_PROGRESS = 0;
	protected static final int MSG_COMPLETE = 1;
	protected static final int MSG_FAILED = 2;

	/**
	 * Set in activateHandler, which must run first: handleMessage and both dialog builders read
	 * it.
	 */
	protected Activity activity = null ;
	protected boolean cancelled = false ;
	protected String downloadUrl ;

	@Override
	public void activateHandler( final Activity activity, final int state ) {
		this.activity = activity ;
		downloadUrl = activity.getResources().getString( R.string.download_url ) ;

		// 1. Storage check
		if ( !Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
			showExitAlert( R.string.alert_nosdcard_message ) ;
			return ;
		}

		// 2. Free space check where the package goes
		StatFs stat = new StatFs( ConfigManager.getInstance().getBaseFolder() ) ;
		// The cast makes the product long: 1,000,000 available blocks of 4096 bytes give
		// 4,096,000,000 bytes, which is past the int maximum of 2,147,483,647 and would wrap as an
		// int product.
		if ( (long)stat.getAvailableBlocks() * stat.getBlockSize() < ConfigManager.MINIMUM_STORAGE_SIZE ) {
			showExitAlert( R.string.alert_lack_free_space_message ) ;
			return ;
		}

		// 3. Ask before downloading
		showAlert( R.string.alert_download_message, R.string.alert_download_ok ) ;
	}

	@Override
	public void deactivateHandler( final Activity activity ) {
		// The running download stops at its next read, and any message it still posts is dropped
		cancelled = true ;
	}

	@Override
	public int getViewResourceId() {
		return R.layout.step_download ;
	}

	@Override
	public int getOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR ;
	}

	@Override
	public void handleMessage( Message msg ) {
		// Checked here as well as in run, because messages queued before deactivateHandler would
		// otherwise still reach the views of a screen that was left.
		if ( cancelled )
			return ;

		switch ( msg.what ) {
		case MSG_PROGRESS:
			ProgressBar progress = (ProgressBar)activity.findViewById( R.id.progress ) ;
			progress.setProgress( msg.arg1 ) ;
			break ;
		case MSG_COMPLETE:
			// The new package's word hash becomes the reference when Splash loads it
			LectureManager.getInstance().init( true ) ;
			EVViewManager.getInstance().setCurrentStep( EVViewManager.StepType.Splash ) ;
			break ;
		case MSG_FAILED:
			// The retry dialog's positive button calls startDownload again, and its cancel button
			// exits the app.
			showAlert( R.string.alert_download_retry_message, R.string.alert_download_retry ) ;
			break ;
		}
	}

	/**
	 * Asks with the given message; the positive button starts the download, cancel exits.
	 */
	protected void showAlert( int messageId, int okId ) {
		Resources res = activity.getResources() ;
		AlertDialog.Builder alert = new AlertDialog.Builder( activity ) ;
		alert.setTitle( res.getString( R.string.alert_common_title ) ) ;
		alert.setMessage( res.getString( messageId ) ) ;
		alert.setPositiveButton( res.getString( okId ), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				startDownload() ;
			}
		}) ;
		alert.setNegativeButton( res.getString( R.string.alert_common_cancel ), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				ConfigManager.getInstance().exitApp( "Download Cancelled" ) ;
			}
		}) ;
		alert.show() ;
	}

	protected void showExitAlert( int messageId ) {
		Resources res = activity.getResources() ;
		AlertDialog.Builder alert = new AlertDialog.Builder( activity ) ;
		alert.setTitle( res.getString( R.string.alert_common_title ) ) ;
		alert.setMessage( res.getString( messageId ) ) ;
		alert.setPositiveButton( res.getString( R.string.alert_common_ok ), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				ConfigManager.getInstance().exitApp( "Cannot Download" ) ;
			}
		}) ;
		alert.show() ;
	}

	protected void startDownload() {
		// Cleared here because deactivateHandler may have set it; otherwise a new download would
		// stop at once and post nothing.
		cancelled = false ;
		new Thread( this ).start() ;
	}

	/**
	 * Fetches the package into temp.dat and renames it to lecture.dat only when the whole body
	 * arrived; on any failure or cancel the temp file is removed.
	 */
	public void run() {
		String baseFolder = ConfigManager.getInstance().getBaseFolder() ;
		File tempFile = new File( baseFolder + ConfigManager.TEMP_PACKAGE_FILENAME ) ;
		HttpURLConnection con = null ;
		InputStream is = null ;
		FileOutputStream fos = null ;
		boolean result = false ;

		try {
			con = (HttpURLConnection)new URL( downloadUrl ).openConnection() ;
			if ( con.getResponseCode() != HttpURLConnection.HTTP_OK )
				throw new Throwable( "HTTP " + con.getResponseCode() ) ;

			// getContentLength returns -1 when the server sends no length, and both the progress
			// check and the completeness check below allow for that case.
			long totalSize = con.getContentLength() ;
			long readSize = 0 ;
			is = con.getInputStream() ;
			fos = new FileOutputStream( tempFile ) ;
			byte[] buffer = new byte[8192] ;
			int read ;
			while ( !cancelled && ( read = is.read( buffer ) ) != -1 ) {
				fos.write( buffer, 0, read ) ;
				readSize += read ;
				// With a known length of 200,000 bytes, ten full buffers (81,920 bytes) give arg1
				// = 81,920 * 100 / 200,000 = 40; readSize is long, so the product does not
				// overflow on large packages.
				if ( totalSize > 0 )
					sendMessage( obtainMessage( MSG_PROGRESS, (int)( readSize * 100 / totalSize ), 0 ) ) ;
			}
			// A cancel, or a body shorter or longer than the Content-Length, goes to the catch
			// with result still false; when no length was sent, any byte count is accepted.
			if ( cancelled || ( totalSize >= 0 && readSize != totalSize ) )
				throw new Throwable( "Incomplete Download : " + readSize + " / " + totalSize ) ;

			// Closed before the rename. Clearing fos keeps the cleanup below from closing it a
			// second time, and a failing close lands in the catch with result false.
			fos.close() ;
			fos = null ;
			// renameTo returns false when the move fails, and that is then treated like a failed
			// download.
			result = tempFile.renameTo( new File( baseFolder + ConfigManager.LECTURE_PACKAGE_FILENAME ) ) ;
		}
		catch ( Throwable t ) {
			Log.d( "SyviViaRoid", "Download Error", t ) ;
		}
		// The cleanup sits after the catch, so it runs both on success and after any caught
		// failure; both helpers accept null streams.
		FileUtil.safeCloseInputStream( is ) ;
		FileUtil.safeCloseOutputStream( fos ) ;
		if ( con != null )
			con.disconnect() ;
		if ( !result )
			tempFile.delete() ;

		// A cancelled run posts no result, so leaving the screen never leads to Splash or to the
		// retry dialog.
		if ( !cancelled )
			sendEmptyMessage( result ? MSG_COMPLETE : MSG_FAILED ) ;
	}
}
