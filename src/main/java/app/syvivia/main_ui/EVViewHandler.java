/*
 * Contract for a screen that EVViewManager can show: its layout, its orientation, and activate and
 * deactivate hooks.
 */
package app.syvivia.main_ui;

import android.app.Activity;

public interface EVViewHandler
{
	void activateHandler(Activity parent, int state);
	void deactivateHandler(Activity parent);
	
	int getViewResourceId();
	int getOrientation();
}
