/*
 * Checks that key view preferences set before IME starts show up on the keyboard view, and that
 * changing one while IME runs puts a new view in the window. The landscape qualifier makes the
 * full-screen check meaningful: PreventFullScreen is expected to keep IME out of full-screen mode.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import dortazo.ime.KNKeyboardView;

@RunWith(RobolectricTestRunner.class)
public class KeyViewSettingsTest {

	@Test
	@Config(qualifiers = "land")
	public void keyViewSettingsApplyWhenTheKeyboardStartsAndWhenChanged() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "AltChars", true, "LongPressKeyTimeout", 3000,
				"StylusInput", true, "DrawGlow", true, "AlwaysDrawBold", true,
				"AlwaysDrawUppercase", true, "PreventFullScreen", true);
		KNKeyboardView view = h.keyboardView();
		assertTrue(view.drawGlow);
		assertTrue(view.alwaysDrawBold);
		assertTrue(view.alwaysDrawUppercase);
		// With StylusInput on, no vertical correction is expected. ImeHarness.touch subtracts this
		// field, so taps still land on key centres either way.
		assertEquals(0f, (float) ReflectionHelpers.getField(view, "mVerticalCorrection"), 0f);
		assertFalse(h.ime.isFullscreenMode());
		// Held for 2 s: shorter than the timeout, so no alt char.
		h.longPress((int) 'q');
		assertEquals("q", h.text());
		// A change while IME runs puts a new key view in the window.
		ImeHarness.prefs().edit().putBoolean("StylusInput", false).commit();
		assertTrue(h.keyboardView().isAttachedToWindow());
		// With StylusInput turned off, the new view's correction is expected to be about -10,
		// within 1.
		assertEquals(-10f, (float) ReflectionHelpers.getField(h.keyboardView(), "mVerticalCorrection"), 1f);
	}
}
