/*
 * Drives keyboard selection through ImeHarness: the mode and shift keys, the keyboard that each
 * field's input type brings, a view rebuilt after a setting change, and the close key. Tests read
 * the KeyboardSwitcher or the field text after tapping keys found on the current keyboard. A tap
 * throws an AssertionError when the expected key is missing, so each tap also checks which
 * keyboard is showing.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import dortazo.ime.KeyboardSwitcher;
import dortazo.ime.LatinKeyboardView;

@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {

	@Test
	public void modeKeySwitchesToSymbolsAndBack() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT);
		h.tap(Keyboard.KEYCODE_MODE_CHANGE);
		assertFalse(h.switcher().isAlphabetMode());
		// Found by its label on the symbols keyboard reached above; the tap fails if that keyboard
		// has no such key.
		h.tap("1");
		h.tap(Keyboard.KEYCODE_MODE_CHANGE);
		h.type("a");
		assertEquals("1a", h.text());
	}

	@Test
	public void shiftGivesOneCapital() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT);
		h.type("a");
		// Shift is expected to capitalise only the next letter, so "bc" gives "aBc".
		h.tap(Keyboard.KEYCODE_SHIFT);
		h.type("bc");
		assertEquals("aBc", h.text());
	}

	@Test
	public void fieldsGetTheirKeyboards() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		assertEquals(KeyboardSwitcher.MODE_URL, h.switcher().getKeyboardMode());
		// Only checks that the URL keyboard has a ".com" key. The following startField clears
		// whatever it typed.
		h.tap(".com");
		h.startField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		assertEquals(KeyboardSwitcher.MODE_EMAIL, h.switcher().getKeyboardMode());
		h.tap("@");
		assertEquals("@", h.text());
		h.startField(InputType.TYPE_CLASS_PHONE);
		h.tap("5");
		assertEquals("5", h.text());
		// A number field is expected to get the phone keyboard mode, outside alphabet mode.
		h.startField(InputType.TYPE_CLASS_NUMBER);
		assertEquals(KeyboardSwitcher.MODE_PHONE, h.switcher().getKeyboardMode());
		assertFalse(h.switcher().isAlphabetMode());
	}

	@Test
	public void aKeyboardViewMadeAgainForASettingIsShownInTheNextField() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT);
		// Committed while IME runs, so the key view is built again. The next field must show that
		// new view, with a window token, and its options key must still open a dialog.
		ImeHarness.prefs().edit().putBoolean("StylusInput", true).commit();
		h.startField(InputType.TYPE_CLASS_TEXT);
		assertNotNull(h.keyboardView().getWindowToken());
		h.tap(LatinKeyboardView.KEYCODE_OPTIONS);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(shadows = ImeHarness.SystemHidesIme.class)
	public void closeKeyHidesTheKeyboard() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "ShowCloseKey", true);
		assertTrue(h.ime.isInputViewShown());
		h.tap(Keyboard.KEYCODE_CANCEL);
		assertFalse(h.ime.isInputViewShown());
	}
}
