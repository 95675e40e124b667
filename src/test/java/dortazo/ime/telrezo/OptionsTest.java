/*
 * Tests the options dialog opened by the keyboard's options key: which toggles it shows, its
 * positive button leading to IMESettings, and toggles that rebuild the keyboard or change the code
 * map. openOptions taps the key and takes the latest dialog. click presses a toggle by id and then
 * idles the main looper, so its effects land before the next check.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dortazo.ime.KeyCode;
import dortazo.ime.LatinKeyboardView;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private static AlertDialog openOptions(ImeHarness h) {
		h.tap(LatinKeyboardView.KEYCODE_OPTIONS);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int id) {
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsKeyOpensTheOptionsWithAWayToTheSettingsScreen() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "en_US");
		AlertDialog dialog = openOptions(h);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.toggleButtonArrows).getVisibility());
		// With en_US, the arrows toggle is expected to be visible and the VIQR toggle gone.
		assertEquals(View.GONE, dialog.findViewById(R.id.toggleButtonUnicodeVIQR).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(IMESettings.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachToggleChangesTheKeyboardOrTheCodeMap() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		AlertDialog dialog = openOptions(h);
		assertNull(h.key((int) 'a').popupCharacters);
		click(dialog, R.id.toggleButtonAltChars);
		assertNotNull(h.key((int) 'a').popupCharacters);
		click(dialog, R.id.toggleButtonNumbersRow);
		// key() throws when no key matches, so this line and the arrow lookup below assert that
		// the toggled keys now exist.
		h.key("1");
		click(dialog, R.id.toggleButtonArrows);
		h.key(KeyCode.ARROW_LEFT);
		// Switches the code map to VIQR, so the Telex keys below give "vie^.t " instead of "việt
		// ".
		click(dialog, R.id.toggleButtonUnicodeVIQR);
		dialog.dismiss();
		h.type("vieetj ");
		assertEquals("vie^.t ", h.text());
	}
}
