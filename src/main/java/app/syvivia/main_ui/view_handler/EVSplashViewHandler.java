/*
 * Shows the splash for SPLASH_TIME, then loads the lecture package. activateHandler posts one
 * delayed MSG_LOAD to this Handler, and deactivateHandler withdraws it if it is still pending.
 * handleMessage either moves to Main or asks whether to download the package again or exit.
 */
package app.syvivia.main_ui.view_handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureManager;
import app.syvivia.main_ui.EVViewHandler;
import app.syvivia.main_ui.EVViewManager;

import ixvetec.syvivia.lecture2343.R;

/**
 * Splash screen: after a short pause it loads the lecture package and shows the lecture list, or
 * offers to fetch the package again when it cannot be loaded.
 */
public class EVSplashViewHandler extends Handler implements EVViewHandler {
	protected static final int MSG_LOAD = 0;
	/**
	 * Delay in milliseconds before the load, so 1500 gives one and a half seconds of splash.
	 */
	protected static final long SPLASH_TIME = 1500;

	protected Activity activity = null ;

	@Override
	public void activateHandler( final Activity activity, final int state ) {
		this.activity = activity ;
		sendEmptyMessageDelayed( MSG_LOAD, SPLASH_TIME ) ;
	}

	@Override
	public void deactivateHandler( final Activity activity ) {
		// Leaving within the delay drops the pending load, so Load never runs for a screen that is
		// gone.
		removeMessages( MSG_LOAD ) ;
	}

	@Override
	public int getViewResourceId() {
		return R.layout.step_splash ;
	}

	@Override
	public int getOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR ;
	}

	@Override
	public void handleMessage( Message msg ) {
		// msg.what is not checked, so any message that reaches this Handler triggers a load.
		if ( LectureManager.getInstance().Load() ) {
			EVViewManager.getInstance().setCurrentStep( EVViewManager.StepType.Main ) ;
			return ;
		}

		// A damaged package, or words changed since the hash was stored
		Resources res = activity.getResources() ;
		AlertDialog.Builder alert = new AlertDialog.Builder( activity ) ;
		alert.setTitle( res.getString( R.string.alert_common_title ) ) ;
		alert.setMessage( res.getString( R.string.alert_reload_message ) ) ;
		alert.setPositiveButton( res.getString( R.string.alert_reload_ok ), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				// The Download screen repeats its storage checks and its confirm dialog before
				// fetching.
				EVViewManager.getInstance().setCurrentStep( EVViewManager.StepType.Download ) ;
			}
		}) ;
		alert.setNegativeButton( res.getString( R.string.alert_reload_restart ), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				ConfigManager.getInstance().exitApp( "Invalid Lecture Package" ) ;
			}
		}) ;
		alert.show() ;
	}
}
