/*
 * Tests the setup steps of TutorialActivity: what each button starts, and the checkmarks that mark
 * steps as done. Every test opens a fresh activity with window focus. The class-wide shadow
 * replaces InputMethodManager.showInputMethodPicker with a flag. A checkmark is read as a button's
 * right compound drawable. The last test changes the enabled and default input methods, then
 * cycles window focus so the activity checks the steps again.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TutorialTest.ShadowPickerInputMethodManager.class)
public class TutorialTest {
	/** Records that the system input method picker was asked for. */
	@Implements(InputMethodManager.class)
	public static class ShadowPickerInputMethodManager extends ShadowInputMethodManager {
		/**
		 * Static so the test can read it after the click. It outlives a single test, which is why
		 * open() resets it.
		 */
		static boolean pickerShown;

		@Implementation
		protected void showInputMethodPicker() {
			pickerShown = true;
		}
	}

	private ActivityController<TutorialActivity> controller;
	private TutorialActivity activity;

	@Before
	public void open() {
		ShadowPickerInputMethodManager.pickerShown = false;
		controller = Robolectric.buildActivity(TutorialActivity.class).setup();
		// Starts focused, so the focus cycles in stepsDoneGetACheckmark go from lost back to
		// gained.
		controller.windowFocusChanged(true);
		activity = controller.get();
	}

	private Button button(int id) {
		return (Button) activity.findViewById(id);
	}

	private boolean checked(int id) {
		// Index 2 of getCompoundDrawables is the right-hand drawable; a non-null one counts as the
		// checkmark.
		return button(id).getCompoundDrawables()[2] != null;
	}

	@Test
	public void enableOpensTheSystemInputMethodSettings() {
		button(R.id.buttonEnableInputMethod).performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void selectShowsTheInputMethodPicker() {
		button(R.id.buttonSelectInputMethod).performClick();
		assertTrue(ShadowPickerInputMethodManager.pickerShown);
	}

	@Test
	public void settingsOpensTheSettingsScreen() {
		button(R.id.buttonSettings).performClick();
		assertEquals(IMESettings.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void removeLauncherIconDisablesTheLauncherEntryOnOk() {
		button(R.id.buttonRemoveLauncherIcon).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Pressing OK in the confirmation dialog is expected to disable the component of
		// TutorialActivity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(activity, TutorialActivity.class)));
	}

	@Test
	public void stepsDoneGetACheckmark() {
		assertNull(button(R.id.buttonEnableInputMethod).getCompoundDrawables()[2]);

		// Describes IME as an input method of this package; the label is display text only.
		InputMethodInfo ime = new InputMethodInfo(activity.getPackageName(), IME.class.getName(), "TelreZo", null);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(ime));
		// Losing and regaining focus is what the assertions rely on for the activity to look at
		// the input method state again.
		controller.windowFocusChanged(false).windowFocusChanged(true);
		assertTrue(checked(R.id.buttonEnableInputMethod));
		assertFalse(checked(R.id.buttonSelectInputMethod));

		// Making IME the default input method is expected to check the select step as well.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
		controller.windowFocusChanged(false).windowFocusChanged(true);
		assertTrue(checked(R.id.buttonSelectInputMethod));
	}
}
