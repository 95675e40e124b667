/*
 * Drives the IME with hardware key events, each passed first to the IME and then, if the IME
 * declines it, to the activity that holds the field. A shadow key character map makes the device
 * look like a full phone keyboard whose Alt layer gives digits on q, w and e. The tests cover
 * Vietnamese typing from physical keys, Shift and Alt that act once or lock, held keys giving alt
 * chars, and volume keys moving the cursor.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HardwareKeysTest.PhoneKeyboard.class)
public class HardwareKeysTest {

	/**
	 * A phone's keyboard: Shift and Alt pressed alone also toggle in the field, and Alt gives the
	 * digit printed on q, w and e.
	 */
	@Implements(KeyCharacterMap.class)
	public static class PhoneKeyboard extends ShadowKeyCharacterMap {
		@Implementation
		protected static int nativeGetKeyboardType(long ptr) {
			// ALPHA tells the framework this is a full alphabetic keyboard.
			return KeyCharacterMap.ALPHA;
		}

		@Implementation
		protected static char nativeGetCharacter(long ptr, int keyCode, int metaState) {
			// The base character is looked up with no meta state, so Alt cannot change which
			// letter is tested: q gives index 0, w 1 and e 2.
			int digit = "qwe".indexOf(ShadowKeyCharacterMap.nativeGetCharacter(ptr, keyCode, 0));
			if ((metaState & KeyEvent.META_ALT_ON) != 0 && digit >= 0)
				return (char) ('1' + digit);
			return ShadowKeyCharacterMap.nativeGetCharacter(ptr, keyCode, metaState);
		}
	}

	/**
	 * Plays Android for a hardware key held for ms: the IME gets the key first, and the field
	 * gets the key when the IME leaves its press.
	 */
	private static void hold(ImeHarness h, int code, long ms) {
		Activity activity = (Activity) h.edit.getContext();
		long down = SystemClock.uptimeMillis();
		// Both events share down as their down time; the up's event time is down + ms, which the
		// IME sees as the length of the hold.
		KeyEvent event = new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0);
		boolean toField = !h.ime.onKeyDown(code, event);
		if (toField)
			activity.dispatchKeyEvent(event);
		event = new KeyEvent(down, down + ms, KeyEvent.ACTION_UP, code, 0);
		// The up reaches the field only if the down did, so the field never gets an unmatched up.
		if (!h.ime.onKeyUp(code, event) && toField)
			activity.dispatchKeyEvent(event);
		ShadowLooper.idleMainLooper();
	}

	private static void press(ImeHarness h, int... codes) {
		for (int code : codes)
			hold(h, code, 50);
	}

	@Test
	public void hardwareKeysTypeVietnamese() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		// The doubled E and the trailing J make ệ before the space ends the word.
		press(h, KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_E,
				KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_SPACE);
		assertEquals("việt ", h.text());
	}

	@Test
	public void shiftAndAltActOnceAloneAndStickWhenPressedTwice() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN");
		press(h, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_I,
				KeyEvent.KEYCODE_SPACE);
		// One Shift acts on the next letter only: the doubled D becomes a capital Đ and the i
		// stays small.
		assertEquals("Đi ", h.text());
		press(h, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_SPACE);
		// One Alt turns only q into 1; the w after it is a plain letter, giving ư.
		assertEquals("Đi 1ư ", h.text());
		press(h, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_Q,
				KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_W);
		// Two Alts lock Alt for both q and w, and a third Alt releases it, so the last w is ư
		// again.
		assertEquals("Đi 1ư 12ư", h.text());
	}

	@Test
	public void heldKeyGivesItsAltCharWithLongPress() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "vi_VN", "UseLongPress", true);
		// Held 500 ms with UseLongPress on, W gives its alt char 2, while the 50 ms press that
		// follows gives ư.
		hold(h, KeyEvent.KEYCODE_W, 500);
		press(h, KeyEvent.KEYCODE_W);
		assertEquals("2ư", h.text());
	}

	@Test
	public void volumeKeysMoveTheCursor() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "MoveCursorWithVolumeKeys", true);
		StringBuilder arrows = new StringBuilder();
		h.edit.setOnKeyListener((v, code, event) -> {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				arrows.append(code == KeyEvent.KEYCODE_DPAD_LEFT ? "<" : code == KeyEvent.KEYCODE_DPAD_RIGHT ? ">" : "?");
			// Returning false lets the field still handle the arrows; volume down arrives as left
			// and volume up as right.
			return false;
		});
		press(h, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("<>", arrows.toString());
	}
}
