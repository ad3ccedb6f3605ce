/*
 * Switches the single main activity between full-screen views. setCurrentStep deactivates the
 * current handler and creates a new one for the chosen StepType. It then applies that handler's
 * orientation and layout to the activity and activates it with a state value; the one-argument
 * overload passes state 0. setMainActivity must be called before any switch, since the activity is
 * used without a null check.
 */
package app.syvivia.main_ui;

import android.app.Activity;

import app.syvivia.main_ui.view_handler.EVDownloadHandler;
import app.syvivia.main_ui.view_handler.EVInformationHandler;
import app.syvivia.main_ui.view_handler.EVLectureViewHandler;
import app.syvivia.main_ui.view_handler.EVMainHandler;
import app.syvivia.main_ui.view_handler.EVSplashViewHandler;
import app.syvivia.main_ui.view_handler.EVStartViewHandler;
import app.syvivia.main_ui.view_handler.EVWordSelectionViewHandler;

public class EVViewManager
{
	static protected EVViewManager inst = null;
	
	protected Activity activity = null;
	protected EVViewHandler handler = null;
	protected StepType step = StepType.None;
	
	public static EVViewManager getInstance()
	{
		// The instance is created on the first call and shared by every caller after that.
		if(inst == null) inst = new EVViewManager();
		return inst;
	}
	
	protected EVViewManager()
	{
		
	}
	
	public void setMainActivity(Activity activity) {this.activity = activity;}
	public void setCurrentStep(StepType step) {this.setCurrentStep(step, 0);};
	public void setCurrentStep(StepType step, int state)
	{
		this.step = step;
		
		// This runs before the handler field is overwritten, which is the last point at which the
		// old handler is still reachable.
		if(handler != null) handler.deactivateHandler(activity);
		
		switch(step)
		{
		case Splash:					handler = new EVSplashViewHandler(); break;
		case WordSelection:	handler = new EVWordSelectionViewHandler(); break;
		case Start:						handler = new EVStartViewHandler(); break;
		case Lecture:					handler = new EVLectureViewHandler(); break;
		case Download:				handler = new EVDownloadHandler(); break;
		case Main:						handler = new EVMainHandler(); break;
		case Information:			handler = new EVInformationHandler(); break;
		}
		
		// Orientation is requested before setContentView, and activateHandler comes last so the
		// new handler finds its layout's views already inflated.
		activity.setRequestedOrientation(handler.getOrientation());
		activity.setContentView(handler.getViewResourceId());		
		handler.activateHandler(activity, state);		
	}
	
	public StepType getCurrentStep(){return this.step;};
	public EVViewHandler getCurrentStepHandler(){return handler;};
	
	//////////////////////////////////////////////////////////////////////////////
	// inner classes ...
	//////////////////////////////////////////////////////////////////////////////
	public enum StepType {None, Splash, Main, WordSelection, Start, Lecture, Download, Information}
}
