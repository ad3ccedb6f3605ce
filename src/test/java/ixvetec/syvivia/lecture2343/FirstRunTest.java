/*
 * Drives the app's first run under Robolectric through the shared base class and checks what it
 * leaves on storage and which alert it shows. Each test starts with launch() or
 * launchWithPackage(). When a test launches a second time in the same method, it first calls
 * resetSingletons(). The reload test also destroys the first activity and rewrites the saved
 * package in between. After a successful first run, lecture.dat is readable, temp.dat is gone and
 * the stored hash is 40 characters long.
 */
package ixvetec.syvivia.lecture2343;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.EVViewManager.StepType;

public class FirstRunTest extends AppTestBase {

	@Test
	public void firstRunDownloadsThePackageAndReachesTheList() throws Exception {
		launchWithPackage();
		assertTrue(new File(baseFolder(), "lecture.dat").canRead());
		assertFalse(new File(baseFolder(), "temp.dat").exists());
		assertEquals(40, storedHash().length());
	}

	@Test
	public void missingStorageOrTooLittleSpaceIsRefused() throws Exception {
		// With storage removed, the no-SD-card alert comes first, and confirming it finishes the
		// activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		assertEquals(string(R.string.alert_nosdcard_message), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		// Clears singleton state from the first launch so the second launch starts over on the
		// mounted-storage path.
		resetSingletons();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks in total but only 100 free and 100 available, which the app
		// reports as too little free space.
		ShadowStatFs.registerStats(baseFolder(), 100000, 100, 100);
		launch();
		assertEquals(string(R.string.alert_lack_free_space_message), dialogMessage());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedDownloadOffersRetryThatSucceedsOnceTheServerAnswers() throws Exception {
		// No server is running yet, so confirming the download dialog leads to a failed download
		// and the retry alert, with no lecture.dat written.
		launch();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> dialogMessage().equals(string(R.string.alert_download_retry_message)));
		assertFalse(new File(baseFolder(), "lecture.dat").exists());

		// Once the server is up, the same retry button completes the download and reaches the Main
		// step.
		startServer();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForStep(StepType.Main);
	}

	@Test
	public void changedWordsMakeSplashOfferTheReload() throws Exception {
		launchWithPackage();
		// Shuts the first activity down before the saved package is rewritten in place.
		controller.pause().stop().destroy();

		// The same package with one word renamed
		File lecture = new File(baseFolder(), "lecture.dat");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Rebuilds the zip in memory because the source file is still open for reading while it is
		// copied.
		try (ZipFile zf = new ZipFile(lecture); ZipOutputStream zos = new ZipOutputStream(bytes)) {
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				byte[] data = zf.getInputStream(entry).readAllBytes();
				if (entry.getName().equals("class_2/word_list.xml"))
					data = new String(data, StandardCharsets.UTF_8).replace("[brave]", "[bold]").getBytes(StandardCharsets.UTF_8);
				// A fresh entry that carries only the name lets the sizes and checksum be
				// recomputed for the edited word list.
				zos.putNextEntry(new ZipEntry(entry.getName()));
				zos.write(data);
			}
		}
		try (FileOutputStream fos = new FileOutputStream(lecture)) {
			fos.write(bytes.toByteArray());
		}

		resetSingletons();
		launch();
		// Guards against a null dialog while the splash screen is still working in the background.
		waitFor(() -> latestDialog() != null && dialogMessage().equals(string(R.string.alert_reload_message)));
		assertEquals(StepType.Splash, EVViewManager.getInstance().getCurrentStep());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(StepType.Download, EVViewManager.getInstance().getCurrentStep());
	}
}
