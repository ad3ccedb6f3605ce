/*
 * Checks how the app starts up. A device without a package lands on Download, and one with a
 * package goes through Splash to Main. An orientation change is recorded without creating a new
 * activity, and the licence service callback ends in an error dialog that finishes the app.
 */
package ixvetec.syvivia.lecture2343;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.ProgressBar;

import org.junit.Test;

import app.syvivia.config.ConfigManager;
import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.EVViewManager.StepType;

public class AppStartTest extends AppTestBase {

	@Test
	public void freshDeviceShowsDownload() {
		launch();
		assertEquals(StepType.Download, EVViewManager.getInstance().getCurrentStep());
		assertNotNull((ProgressBar) activity.findViewById(R.id.progress));
		assertEquals(string(R.string.alert_download_message), dialogMessage());
		// Back on the Download screen finishes the activity.
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceWithPackageShowsSplash() throws Exception {
		launchWithPackage();
		// The package written by the first run stays in storage; destroying the activity and
		// clearing the singletons leaves only those files for the second launch.
		controller.pause().stop().destroy();
		resetSingletons();
		launch();
		assertEquals(StepType.Splash, EVViewManager.getInstance().getCurrentStep());
		// Splash loads only after its 1500 ms delay, which the idling inside waitForStep covers.
		waitForStep(StepType.Main);
	}

	@Test
	public void orientationChangeIsRecordedWithoutRecreating() {
		launch();
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		assertSame(activity, controller.get());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, ConfigManager.getInstance().getCurrentOrientation());
	}

	@Test
	public void licenceStandInAlwaysRefuses() {
		launch();
		activity.new ArmServiceConnection().onServiceConnected(null, null);
		assertEquals(string(R.string.skt_err_default), dialogMessage());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}
}
