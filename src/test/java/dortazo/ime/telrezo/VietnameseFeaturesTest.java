/*
 * Tests the Vietnamese extras of IME: compound-word suggestions in the strip, macros, VIQR
 * backspace, the status notification, and preferred next letters that are weighted or resized
 * while a word is typed. Each test starts IME in vi_VN through ImeHarness. It then either types
 * keys and reads the field, or commits preferences while IME runs and checks what changed.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.inputmethodservice.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VietnameseFeaturesTest {

	@Test
	public void compoundWordsFromTheirStartOrInitialsArePickedInTheStrip() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		h.type("viet");
		// Suggestions are expected to come from a word's start: "viet" offers "việt nam".
		assertTrue(h.strip().getSuggestions().contains("việt nam"));
		h.type(" vn");
		// They are also expected to come from initials: "vn" offers "văn nghệ".
		assertTrue(h.strip().getSuggestions().contains("văn nghệ"));
		h.pick("việt nam");
		// The pick replaces the typed "vn" with the compound and a space, leaving the earlier
		// "viet " as typed.
		assertEquals("viet việt nam ", h.text());
		// Turned off and on again, the strip still takes a pick once: "nam giới" is not added.
		ImeHarness.prefs().edit().putBoolean("show_suggestions", false).commit();
		ImeHarness.prefs().edit().putBoolean("show_suggestions", true).commit();
		h.type("mien");
		h.pick("miền nam");
		assertEquals("viet việt nam miền nam ", h.text());
	}

	@Test
	public void macrosExpandOnSpaceAndMalformedLinesAreIgnored() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN",
				"Macros", "vn=Việt Nam\nhcm\n=x\ny=\ntp=thành phố");
		h.type("vn tp y hcm ");
		assertEquals("Việt Nam thành phố y hcm ", h.text());
	}

	@Test
	public void viqrBackspaceRemovesAWholeEncodedLetter() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN", "CodeMap", "VIQR");
		// In VIQR, w after t gives u plus the '+' mark: two characters for one letter.
		h.type("tw");
		assertEquals("tu+", h.text());
		h.tap(Keyboard.KEYCODE_DELETE);
		// One backspace removes both characters of "u+".
		assertEquals("t", h.text());
	}

	@Test
	public void statusIconFollowsTheVietnameseState() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN", "ShowStatusIcon", true);
		NotificationManager nm = (NotificationManager) h.ime.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 carries the status icon, whose drawable is expected to follow the
		// Enabled preference.
		assertEquals(R.drawable.v, shadowOf(nm).getNotification(1).icon);
		ImeHarness.prefs().edit().putBoolean("Enabled", false).commit();
		assertEquals(R.drawable.v_grey, shadowOf(nm).getNotification(1).icon);
		ImeHarness.prefs().edit().putBoolean("ShowStatusIcon", false).commit();
		// Turning ShowStatusIcon off is expected to cancel the notification entirely.
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void nextLettersArePreferredWhileAWordIsTyped() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN", "HonorPreferredKeys", true);
		h.type("vi");
		int[] preferred = ReflectionHelpers.getField(h.keyboardView().getKeyboard(), "mPrefLetterFrequencies");
		// Indexed by character code. After "vi", e is expected to be preferred (1) and q not (0).
		assertEquals(1, preferred['e']);
		assertEquals(0, preferred['q']);
		h.type(" ");
		// A space ends the word, and the array is expected to be cleared to null.
		assertNull(ReflectionHelpers.getField(h.keyboardView().getKeyboard(), "mPrefLetterFrequencies"));
	}

	@Test
	public void nextLettersAreEnlargedWhereResizingIsChosen() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN", "HonorPreferredKeys", true,
				"ResizePreferredKeys", "3");
		int width = h.key((int) 'e').width;
		h.type("vi");
		assertTrue(h.key((int) 'e').width > width);
		assertTrue(h.key((int) 'q').width < width);
		h.type(" ");
		// Once the word ends, both e and q are expected back at their starting width.
		assertEquals(width, h.key((int) 'e').width);
		assertEquals(width, h.key((int) 'q').width);
	}
}
