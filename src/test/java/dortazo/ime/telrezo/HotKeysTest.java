/*
 * Checks the IME's hot keys through ImeHarness taps: three Shifts toggling Vietnamese typing,
 * Shift then Delete removing a word, Shift then Space undoing, and a hot key set in preferences
 * replacing the default.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotKeysTest {

	/** Taps Shift three times and waits (at most 5 s) for the sequence timer's post. */
	private static void shiftThreeTimes(ImeHarness h) throws InterruptedException {
		for (int i = 0; i < 3; i++)
			h.tap(Keyboard.KEYCODE_SHIFT);
		long end = System.currentTimeMillis() + 5000;
		// The loop ends as soon as the main looper has a queued task or the wall-clock limit
		// passes; idleMainLooper then runs whatever was posted.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void shiftThreeTimesTurnsVietnameseOffAndOn() throws InterruptedException {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		shiftThreeTimes(h);
		// The toggle is stored in the Enabled preference and announced with a toast.
		assertFalse(ImeHarness.prefs().getBoolean("Enabled", true));
		assertEquals("Tắt gõ tiếng Việt (phím tắt)", ShadowToast.getTextOfLatestToast());
		// Three taps leave the keyboard shifted.
		h.type("as ");
		// With Vietnamese off, the s after a adds no tone and the text stays as typed.
		assertEquals("as ", h.text().toLowerCase());
		shiftThreeTimes(h);
		assertTrue(ImeHarness.prefs().getBoolean("Enabled", false));
		assertEquals("Bật gõ tiếng Việt (phím tắt)", ShadowToast.getTextOfLatestToast());
		h.type("as");
		// Enabled again, the same keys give á.
		assertEquals("as á", h.text().toLowerCase());
	}

	@Test
	public void shiftDeleteDeletesTheWordAndShiftSpaceUndoes() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		h.type("xin chaof");
		h.tap(Keyboard.KEYCODE_SHIFT);
		h.tap(Keyboard.KEYCODE_DELETE);
		// Shift then Delete removes the whole last word and keeps the space before it.
		assertEquals("xin ", h.text());
		h.type("vn");
		h.pick("việt nam");
		assertEquals("xin việt nam ", h.text());
		h.tap(Keyboard.KEYCODE_SHIFT);
		h.tap((int) ' ');
		// Shift then Space undoes the pick: the typed "vn" comes back in place of the chosen words
		// and their space.
		assertEquals("xin vn", h.text());
	}

	@Test
	public void undoAfterARestoredWordIsDeletedLeavesTheFieldAsItIs() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		h.type("text ");
		assertEquals("text ", h.text());
		// Five deletes remove all five characters of "text ".
		for (int i = 0; i < 5; i++)
			h.tap(Keyboard.KEYCODE_DELETE);
		h.tap(Keyboard.KEYCODE_SHIFT);
		h.tap((int) ' ');
		h.type("xin");
		// Undo after that leaves the field empty, and the next word types normally.
		assertEquals("xin", h.text().toLowerCase());
	}

	@Test
	public void hotKeyFromPreferencesReplacesTheDefault() {
		// Shift Shift then Space deletes the word.
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN", "DeleteWordHotKey",
				SequenceHotKeyFormatter.toString(new SequenceHotKey(KeyEvent.KEYCODE_SPACE,
						KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT)));
		h.type("xin chaof");
		h.tap(Keyboard.KEYCODE_SHIFT);
		h.tap(Keyboard.KEYCODE_DELETE);
		// With the hot key replaced, Shift then Delete removes a single character only.
		assertEquals("xin chà", h.text());
		h.tap(Keyboard.KEYCODE_SHIFT);
		h.tap(Keyboard.KEYCODE_SHIFT);
		h.tap((int) ' ');
		assertEquals("xin ", h.text());
	}
}
