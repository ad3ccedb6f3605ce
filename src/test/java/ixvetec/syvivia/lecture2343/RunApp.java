package ixvetec.syvivia.lecture2343;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import app.syvivia.main_ui.EVViewManager;
import app.syvivia.main_ui.EVViewManager.StepType;

/**
 * Starts the app in Robolectric, its host here, on a device with storage mounted, and prints what
 * each screen shows on the way from the first run to a lecture. The content-server stand-in must be
 * running at download_url (see README). Not part of the test run.
 */
public class RunApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		// Blocks are 4096 bytes, as ShadowStatFs counts them, so the host's real free space passes
		// the app's space check; the int casts overflow above 2^31 blocks.
		long freeBlocks = baseFolder().getParentFile().getParentFile().getUsableSpace() / 4096;
		ShadowStatFs.registerStats(baseFolder(), (int) freeBlocks, (int) freeBlocks, (int) freeBlocks);
		// Every source reports 500 ms with no preparation delay, so playback can finish.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
		launch();
		show();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Waiting also ends on a dialog, so a failed download is printed rather than waited on.
		waitFor(() -> EVViewManager.getInstance().getCurrentStep() == StepType.Main || latestDialog().isShowing());
		show();
		click(R.id.info_image);
		show();
		pressBack();
		clickListItem(0);
		show();
		click(R.id.ok);
		waitFor(() -> activity.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
		show();
		click(R.id.ok);
		show();
		click(R.id.image);
		VideoView video = (VideoView) activity.findViewById(R.id.video);
		waitFor(() -> shadowOf(video).getOnCompletionListener() != null);
		// The shadow VideoView never plays, so completion is fired by hand.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		show();
		waitFor(() -> activity.findViewById(R.id.word_text) != null);
		show();
	}

	private void show() {
		System.out.println("== " + EVViewManager.getInstance().getCurrentStep());
		if (latestDialog() != null && latestDialog().isShowing())
			System.out.println("[dialog] " + dialogMessage());
		print(activity.getWindow().getDecorView());
	}

	private void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!view.isShown())
			return;
		if (view instanceof ListView)
			shadowOf((ListView) view).populateItems();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
