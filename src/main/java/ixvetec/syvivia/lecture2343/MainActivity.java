/*
 * Hosts the app's screens as a single activity. It passes its lifecycle events, the back key and
 * swipe gestures to the shared singletons ConfigManager, LectureManager and EVViewManager. Startup
 * runs ConfigManager.init before initActivity, which picks the Download or Splash step depending
 * on whether LectureManager.init succeeds. The back key and horizontal flings are routed by the
 * current step. An IArmService connection calls executeArm and, on a result of 1, reruns
 * initActivity; otherwise it shows an error dialog that finishes the activity.
 */
package ixvetec.syvivia.lecture2343;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureManager;
import app.syvivia.main_ui.EVViewHandler;
import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.EVViewManager.StepType;

import com.skt.arm.aidl.IArmService;

public class MainActivity extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Set only while a bind made by runArmService is outstanding; releaseService clears it
	 * together with service.
	 */
	private ArmServiceConnection armCon;
	private IArmService service;
	protected GestureDetector gestureScanner;
	private int minScaledVelocity;

	private static final float DISTANCE_DIP = 10; // any move in 10dip gives reaction. 

	protected boolean isDebuggable;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves lecture progress whenever the system stores instance state; onDestroy saves again.
		LectureManager.getInstance().saveCurrentState();
		Log.d("SyviViaRoid","onSaveInstanceState");
	}
	@Override
	protected void onPause() {
		Log.d("SyviViaRoid","onPause");
		super.onPause();
		// The paused flag is cleared again in onResume, and is also set and cleared by the exit
		// dialog in processBackPressed.
		ConfigManager.getInstance().setPaused(true);
	}
	@Override
	protected void onResume() {
		Log.d("SyviViaRoid","onResume");
		super.onResume();
		// Restores the orientation the current step's handler asks for; with no step handler the
		// requested orientation is left unchanged.
		EVViewHandler handler = EVViewManager.getInstance().getCurrentStepHandler();
		if(handler!=null)
			setRequestedOrientation(handler.getOrientation());
		ConfigManager.getInstance().setPaused(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	Log.d("SyviViaRoid","onCreate");
		super.onCreate(savedInstanceState);
		isDebuggable = true;
		
		ConfigManager configManager = ConfigManager.getInstance();
		// ConfigManager is initialised with this activity before initActivity, because the dialogs
		// and the service callback later reach the activity through ConfigManager.getActivity.
		configManager.init(this);
		initActivity();
    }
	public void initActivity()
	{
		//화면상태 유지를 위해 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		gestureScanner = new GestureDetector(this, this);
		minScaledVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();
		EVViewManager evViewManager = EVViewManager.getInstance();
		evViewManager.setMainActivity(this);
		
		LectureManager lectureManager = LectureManager.getInstance();
		// If LectureManager.init(false) fails, the Download step is shown; otherwise the Splash
		// step is shown.
		if(!lectureManager.init(false))
		{
			evViewManager.setCurrentStep(StepType.Download);
		}
		else
		{
			evViewManager.setCurrentStep(StepType.Splash);
		}
	}
    private boolean runArmService() {
    	try
    	{
    		if(armCon == null)
    		{
    			armCon = new ArmServiceConnection();
    			// Binds through an implicit intent whose action is the interface's class name, and
    			// BIND_AUTO_CREATE starts the service if needed. If armCon is already set, binding
    			// is skipped and control reaches releaseService, which unbinds the earlier
    			// connection and returns false. A false bind result or an exception also ends
    			// there.
    			boolean conRes = bindService(new Intent(IArmService.class.getName()), 
    										armCon, BIND_AUTO_CREATE);
    			if(conRes)
    				return true;
    		}
    	}
    	catch (Exception e) {
    	}
    	releaseService();
    	return false;
    }
    private void releaseService() 
    {
    	if (armCon != null) 
    	{
    		// Unbinds first, then clears both fields, so the next onServiceConnected builds a new
    		// proxy from its binder.
    		unbindService(armCon);
    		armCon = null;
    		service = null;
		} 
    }
	@Override
	protected void onDestroy() {
		Log.d("SyviViaRoid","onDestroy");
		LectureManager.getInstance().saveCurrentState();
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps ConfigManager's stored orientation in step with the new device configuration.
        ConfigManager.getInstance().setCurrentOrientation(newConfig.orientation);
	}
	public void processBackPressed()
	{
		EVViewManager manager = EVViewManager.getInstance();
		// The Download case deactivates its handler and has no break, so it falls through to the
		// same exit as None, Splash and Main.
		switch(manager.getCurrentStep())
		{
		case Download:
			manager.getCurrentStepHandler().deactivateHandler(MainActivity.this);
		case None:
		case Splash:
		case Main:
			ConfigManager.getInstance().exitApp("Normal Exit"); 
			break;
		case Start:
		case Lecture:
		{
			ConfigManager config = ConfigManager.getInstance();
			// Pauses before showing the dialog. The positive and negative buttons clear the flag
			// again, and the neutral button exits the app.
			config.setPaused(true);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			Resources res = getResources();

			alert.setTitle(res.getString(R.string.alert_common_title));
			alert.setMessage(res.getString(R.string.alert_exit_message));
			
			alert.setPositiveButton(res.getString(R.string.alert_exit_select_lecture),
					   new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EVViewManager manager =EVViewManager.getInstance();

							// Cancels the running lecture, then switches to Main with argument 1,
							// the same call that WordSelection and Information use.
							LectureManager.getInstance().cancelLecture(true);
							manager.setCurrentStep(StepType.Main,1);
							ConfigManager config = ConfigManager.getInstance();
							config.setPaused(false);
						}
					});
			
			alert.setNeutralButton(res.getString(R.string.alert_exit_ok),
					   new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ConfigManager config = ConfigManager.getInstance();
							config.exitApp("Normal Exit");
						}
					});
			
			alert.setNegativeButton(res.getString(R.string.alert_common_cancel),
					   new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ConfigManager config = ConfigManager.getInstance();
							config.setPaused(false);
						}
					});		
			
			alert.show();
		}
		break;
		case WordSelection:
		case Information:
			manager.setCurrentStep(StepType.Main,1);
			break;
		}
	}

	public void showARMErrorMessage(int res) {
		// The dialog is built on the activity held by ConfigManager, not on this. Both OK and
		// cancelling the dialog finish that activity.
		Activity activity = ConfigManager.getInstance().getActivity();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		Resources resArgs = getResources();
		alert.setTitle(resArgs.getString(R.string.alert_common_title));
		alert.setMessage( getARMErrorMessage(res));
		
		alert.setNegativeButton(resArgs.getString(R.string.alert_common_ok), 
				   new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ConfigManager.getInstance().getActivity().finish();
					}
				});
		
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				ConfigManager.getInstance().getActivity().finish();
			}
		});		
		
		alert.show();
	}
    public String getARMErrorMessage(int res) {
		String message = "";
		
		// Known result codes map to their own string resources. Any other code falls to the
		// default error string.
		switch(res)
    	{
		case 0xF0000008:
			message = getResources().getString(R.string.skt_err_f0000008);
			break;	
		case 0xF0000009:
			message = getResources().getString(R.string.skt_err_f0000009);
			break;			
		case 0xF000000A:
			message = getResources().getString(R.string.skt_err_f000000a);
			break;			
		case 0xF000000C:
			message = getResources().getString(R.string.skt_err_f000000c);
			break;		
		case 0xF000000D:
			message = getResources().getString(R.string.skt_err_f000000d);
			break;		
		case 0xF000000E:
			message = getResources().getString(R.string.skt_err_f000000e);
			break;		
		case 0xF0000011:
			message = getResources().getString(R.string.skt_err_f0000011);
			break;		
		case 0xF0000012:
			message = getResources().getString(R.string.skt_err_f0000012);
			break;		
		case 0xF0000013:
			message = getResources().getString(R.string.skt_err_f0000013);
			break;		
		case 0xF0000014:
			message = getResources().getString(R.string.skt_err_f0000014);
			break;
		case 0xF0000004:
			message = getResources().getString(R.string.skt_err_f0000004);
			break;
		default:
			message =getResources().getString(R.string.skt_err_default);
			break;
    	}
		return message;

		
	}
	public boolean onDown(MotionEvent e) {
		return false;
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag = false;
		// Only horizontal travel is measured. For example, a fling that moves 4 sideways returns
		// false and is not consumed, whatever its velocity.
		float distX = Math.abs(e1.getX() - e2.getX());
		if (distX >  DISTANCE_DIP)
		{
			// A negative velocityX is a leftward fling. In Start it opens the Lecture step only if
			// the selected lecture is opened; in Lecture it moves to the next word.
			if (velocityX < 0) {
				//left flush
				switch(EVViewManager.getInstance().getCurrentStep())
				{
				case Start:
					if(LectureManager.getInstance().getSelectedLecture().isOpened())
						EVViewManager.getInstance().setCurrentStep(StepType.Lecture);
					break;
				case Lecture:
					LectureManager.getInstance().gotoNextWord();
					break;
				}
			} else if (velocityX > 0) {
				// right flush
				switch(EVViewManager.getInstance().getCurrentStep())
				{
				case Lecture:
					LectureManager.getInstance().gotoPrevWord();
					break;
				}
			}
			// Any fling past the distance threshold is reported as handled, even when the current
			// step ignores it.
			flag = true;
		}
		return flag;
	}
	public void onLongPress(MotionEvent e) {
		
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	public void onShowPress(MotionEvent e) {
		
	}
	public boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch goes to the detector so that onFling can fire. The return value is whatever
		// the detector reports as consumed.
		return gestureScanner.onTouchEvent(ev);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean processed = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
       		// Only ACTION_DOWN runs the back handling, so one press acts once. ACTION_UP is also
       		// marked processed, so the default back behaviour never runs.
       		if( event.getAction()  == KeyEvent.ACTION_DOWN)
       			processBackPressed();
       		processed = true;
        }
        else
        	processed = super.dispatchKeyEvent(event);
        
		return processed;
	}
	
	class ArmServiceConnection implements ServiceConnection 
	{
		public ArmServiceConnection() {
		}

		public void onServiceConnected(ComponentName comp, IBinder binder) 
		{
			// Reuses an existing proxy; because releaseService clears it, each new binding gets a
			// new one.
			if (service == null) 
			{
				service = IArmService.Stub.asInterface((IBinder) binder);
			}
			try 
			{
				// This runs on the main thread, as service callbacks do, and passes the app id
				// from ConfigManager. Only 1 counts as success.
				int res = service.executeArm(ConfigManager.AID);
				switch(res)
				{
				case 1:

					MainActivity mainActivity = (MainActivity)ConfigManager.getInstance().getActivity();
					// On success initActivity runs again: it re-adds the window flag, creates a
					// new gesture detector and sets the step to Download or Splash again.
					mainActivity.initActivity();
					break;
				default:
					mainActivity = (MainActivity)ConfigManager.getInstance().getActivity();
					mainActivity.showARMErrorMessage(res);
					break;
				}
				
			} 
			catch (Exception e) 
			{
			} 
			// The connection is released after this single check, whether executeArm succeeded,
			// returned an error or threw.
			releaseService();
		}

		public void onServiceDisconnected(ComponentName comp) 
		{
			service = null;
		}

	}
	
}
