/*
 * Tests Telex typing in vi_VN through ImeHarness: letters combine into accented Vietnamese,
 * backspace takes back the last change, and key map and code map preferences apply in the next
 * field.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;

import android.inputmethodservice.Keyboard;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VietnameseTypingTest {

	@Test
	public void telexKeysTypeVietnamese() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		h.type("vieetj ");
		assertEquals("việt ", h.text());
	}

	@Test
	public void backspaceTakesBackTheLastChange() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		h.type("hoafn");
		assertEquals("hoàn", h.text());
		h.tap(Keyboard.KEYCODE_DELETE);
		// The expected "hòa" shows that backspace undoes the last combined change, not just the
		// final key.
		assertEquals("hòa", h.text());
	}

	@Test
	public void keyMapAndCodeMapFromPreferencesApplyInTheNextField() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		h.type("tw ");
		assertEquals("tư ", h.text());
		ImeHarness.prefs().edit().putString("KeyMap", "Telex").putString("CodeMap", "VIQR").commit();
		// The new preferences are applied through startField. In the expected field, "vieetj"
		// comes out in VIQR while "tw" stays as typed.
		h.startField(InputType.TYPE_CLASS_TEXT);
		h.type("vieetj tw ");
		assertEquals("vie^.t tw ", h.text());
	}
}
