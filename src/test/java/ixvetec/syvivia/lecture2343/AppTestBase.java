/*
 * Base class for the app tests. Before each test it clears the app's singletons and sets up a
 * device with storage mounted and free space in the base folder. Subclasses launch MainActivity
 * through controller, optionally after starting the HTTP server. They drive the UI with helpers
 * that idle the main looper after each action, so posted work runs. waitFor combines looper idling
 * with real sleeps because the download runs on a thread of its own.
 */
package ixvetec.syvivia.lecture2343;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.syvivia.config.ConfigManager;
import app.syvivia.lecture.LectureManager;
import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.EVViewManager.StepType;
import app.util.AudioManager;
import contentserver.ContentServer;

/**
 * Runs the app as MainActivity on a device with storage mounted and room for the package; the
 * content-server stand-in serves the sample package at download_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/**
	 * Set only by startServer; stopServer stops it after each test that started it.
	 */
	protected HttpServer server;

	@Before
	public void setUpDevice() throws Exception {
		resetSingletons();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered stats give StatFs calls on this folder a count of available blocks, so the
		// free-space check can pass.
		ShadowStatFs.registerStats(baseFolder(), 100000, 100000, 100000);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** The app's singletons outlive an activity; a new run on the same device starts without them. */
	protected static void resetSingletons() throws Exception {
		// Each of the four classes must declare a static field named inst, or getDeclaredField
		// throws and setup fails.
		for (Class<?> c : new Class<?>[] {ConfigManager.class, LectureManager.class, EVViewManager.class, AudioManager.class}) {
			java.lang.reflect.Field inst = c.getDeclaredField("inst");
			inst.setAccessible(true);
			inst.set(null, null);
		}
	}

	protected static File baseFolder() {
		return new File(Environment.getExternalStorageDirectory(), "syvivia/lecture_2343");
	}

	protected void startServer() throws Exception {
		URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.download_url));
		// The port and path come from download_url, so the app's request reaches this server,
		// which serves files from the sample folder.
		server = ContentServer.start(new File("stubs/content-server/sample"), url.getPort(), url.getPath());
	}

	protected MainActivity launch() {
		// setup() runs the activity's start-up lifecycle until it is visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** First run against the stand-in: accepts the download and waits for the lecture list. */
	protected MainActivity launchWithPackage() throws Exception {
		startServer();
		launch();
		// The positive button of Download's confirm dialog starts the fetch.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForStep(StepType.Main);
		return activity;
	}

	protected static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task that comes due, including
		// delayed ones such as the splash load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A 20 s wall-clock limit. Each pass moves simulated time by 100 ms and sleeps 5 ms of
		// real time, so background threads such as the download can make progress and post.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle(100);
			Thread.sleep(5);
		}
		// Evaluated once more after the loop, so a condition met on the last pass still passes,
		// and a timeout fails with "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitForStep(StepType step) throws InterruptedException {
		waitFor(() -> EVViewManager.getInstance().getCurrentStep() == step);
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	protected static void clickDialog(int which) {
		AlertDialog dialog = latestDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String string(int id) {
		return activity.getString(id);
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void clickListItem(int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// populateItems creates the row views, so getChildAt has a view to pass.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String storedHash() {
		// Reads the "hash" entry of the activity's private preferences, with the empty string when
		// there is none.
		return activity.getPreferences(Context.MODE_PRIVATE).getString("hash", "");
	}

	protected static boolean visible(View v) {
		// INVISIBLE and GONE both count as not visible.
		return v.getVisibility() == View.VISIBLE;
	}
}
