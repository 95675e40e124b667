/*
 * Tests UpdateDialogActivity, which shows a dialog at start whose positive button either opens
 * another app, if it is installed, or opens an address to download it. press starts a fresh
 * activity, checks the dialog message, presses one button, and checks that the activity finishes.
 * It returns the button label, so each test can tell which branch the dialog chose.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import dortazo.ime.UpdateDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
	/**
	 * Package of the other app. openLaunchesTheInstalledApp installs it in the package manager
	 * shadow; the other tests leave it absent.
	 */
	private static final String OTHER_APP = "com.vng.inputmethod.labankey";

	private UpdateDialogActivity activity;

	/** Starts the screen and presses the dialog's button {@code which}; returns its label. */
	private String press(int which) {
		activity = Robolectric.buildActivity(UpdateDialogActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.up_decision), shadowOf(dialog).getMessage().toString());
		Button button = dialog.getButton(which);
		button.performClick();
		ShadowLooper.idleMainLooper();
		// Each button pressed in these tests is expected to finish the screen.
		assertTrue(activity.isFinishing());
		return button.getText().toString();
	}

	@Test
	public void downloadOpensTheAddressWhenTheOtherAppIsMissing() {
		// With the package absent, the positive button reads Download and starts a VIEW intent
		// carrying the address.
		assertEquals("Download", press(AlertDialog.BUTTON_POSITIVE));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://l.123c.vn/d/labankey_gotv"), started.getData());
	}

	@Test
	public void openLaunchesTheInstalledApp() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = OTHER_APP;
		pm.installPackage(info);
		// Registers an activity with the MAIN action and LAUNCHER category, the pair Android uses
		// to find an app's launch activity.
		ComponentName main = new ComponentName(OTHER_APP, OTHER_APP + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);

		assertEquals("Open", press(AlertDialog.BUTTON_POSITIVE));
		assertEquals(OTHER_APP, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void cancelOnlyCloses() {
		assertEquals("Cancel", press(AlertDialog.BUTTON_NEGATIVE));
		// Cancel is expected to start no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
