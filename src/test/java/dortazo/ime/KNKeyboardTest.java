/*
 * Each test sets option fields on the switcher from KeyboardTestBase, then calls show or
 * reloadKeyboards and checks the rebuilt keys' positions and sizes against a starting measurement.
 * Taps add each sent key code to typed as a decimal string, such as "49" for '1', "101" for 'e'
 * and "119" for 'w'. Reloading does not clear typed.
 */
package dortazo.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** KNKeyboard's options as KeyboardSwitcher builds them, and its key resizing and preferences. */
@RunWith(RobolectricTestRunner.class)
public class KNKeyboardTest extends KeyboardTestBase {

    @Test
    public void numbersRowAndArrowRowsAreAdded() {
        show(KeyboardSwitcher.MODE_TEXT);
        final int rowHeight = key('q').height;
        assertNull(key('1'));
        assertNull(key(KeyCode.ARROW_UP));
        // With no extra rows the text keyboard has four rows of the 'q' key's height.
        assertEquals(4 * rowHeight, keyboard().getHeight());

        switcher.numbersRow = true;
        switcher.arrows = true;
        switcher.reloadKeyboards();
        // Any tasks still pending on the main looper run before the new geometry is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, key('1').y);
        assertEquals(rowHeight, key('q').y);
        assertTrue(key(KeyCode.ARROW_UP).y > key(' ').y);
        // The arrow row is four fifths of a normal row high. For example, with rowHeight 100 this
        // gives 5 × 100 + 80 = 580.
        assertEquals(5 * rowHeight + rowHeight * 4 / 5, keyboard().getHeight());
        assertEquals(keyboard().getHeight() + view.getPaddingTop() + view.getPaddingBottom(),
                view.getHeight());
        tap(key('1'));
        tap(key(KeyCode.ARROW_UP));

        switcher.showArrowsOnTop = true;
        switcher.reloadKeyboards();
        assertEquals(0, key(KeyCode.ARROW_UP).y);
        // With the arrows on top, the rows run from top to bottom as arrows (rowHeight * 4 / 5),
        // numbers, then letters, so 'q' sits below both.
        assertEquals(rowHeight * 4 / 5 + rowHeight, key('q').y);
        assertEquals(Arrays.asList("49", String.valueOf(KeyCode.ARROW_UP)), typed);
    }

    @Test
    public void altCharsKeyHeightScalingAndCloseKeyFollowTheOptions() {
        show(KeyboardSwitcher.MODE_TEXT);
        final int height = key('q').height;
        assertNull(key('q').popupCharacters);
        assertNotNull(key(LatinKeyboardView.KEYCODE_OPTIONS));

        switcher.altChars = true;
        switcher.keyHeightScaling = 1.5f;
        switcher.showCloseKey = true;
        switcher.reloadKeyboards();
        assertEquals("1", key('q').popupCharacters.toString());
        // A scaling of 1.5 is checked as height * 3 / 2 in integer arithmetic, for example 50
        // becomes 75.
        assertEquals(height * 3 / 2, key('q').height);
        assertEquals(height * 3 / 2, key(' ').y - key('z').y);
        assertEquals(4 * height * 3 / 2, keyboard().getHeight());
        // The close key takes the place of the options key rather than being added beside it.
        assertNull(key(LatinKeyboardView.KEYCODE_OPTIONS));
        assertNotNull(key(Keyboard.KEYCODE_CANCEL));
    }

    @Test
    public void domainKeyTakesTheLeftOfTheEnterKeyOnUrlAndEmailOnly() {
        show(KeyboardSwitcher.MODE_TEXT);
        // Code 0 is the domain key, which the plain text keyboard does not have.
        assertNull(key(0));
        final int enterRight = key('\n').x + key('\n').width;

        for (int mode : new int[] { KeyboardSwitcher.MODE_URL, KeyboardSwitcher.MODE_EMAIL }) {
            show(mode);
            final Keyboard.Key domain = key(0);
            final Keyboard.Key enter = key('\n');
            assertEquals(".com", domain.label.toString());
            assertEquals(domain.x + domain.width, enter.x);
            // The domain key sits directly left of enter, and enter's right edge stays where it
            // was in text mode, so the domain key's width comes from the left side of enter.
            assertEquals(enterRight, enter.x + enter.width);
        }
    }

    @Test
    public void nextLettersAreEnlargedAndWidthsReset() {
        show(KeyboardSwitcher.MODE_TEXT);
        final Keyboard.Key w = key('w');
        final Keyboard.Key e = key('e');
        final int width = w.width;

        keyboard().enlargeNextLetters(new char[] { 'a', 'e' });
        // For example, with width 100, 'w' shrinks to 90 and 'e' grows to 190.
        assertEquals(width * 9 / 10, w.width);
        // Nine other keys of the row give up a tenth of their width to 'e'.
        assertEquals(width + 9 * width / 10, e.width);
        assertEquals(w.x + w.width, e.x);
        tap(e);
        assertEquals(Arrays.asList("101"), typed);

        assertTrue(keyboard().resetKeyWidths());
        assertEquals(width, e.width);
        // After the reset 'e' is again the third key of the row, with 'q' and 'w' before it at
        // full width.
        assertEquals(2 * width, e.x);
        // A second reset finds nothing enlarged and returns false.
        assertFalse(keyboard().resetKeyWidths());
    }

    @Test
    public void topArrowsRowLeavesTheThreeLetterRowsToEnlarge() {
        switcher.arrows = true;
        switcher.showArrowsOnTop = true;
        show(KeyboardSwitcher.MODE_TEXT);
        final int width = key('n').width;
        keyboard().enlargeNextLetters(new char[] { 'n' });
        // A top arrow row must not keep the bottom letter row from being enlarged.
        assertTrue(key('n').width > width);
    }

    /** In landscape the arrows end the first four rows, at the right edge. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeArrowsStayAtTheRightEdgeThroughEnlargingAndReset() {
        switcher.arrows = true;
        show(KeyboardSwitcher.MODE_TEXT);
        final int arrowX = key(KeyCode.ARROW_RIGHT).x;
        keyboard().enlargeNextLetters(new char[] { 'a', 'e' });
        assertTrue(keyboard().resetKeyWidths());
        assertEquals(arrowX, key(KeyCode.ARROW_RIGHT).x);
        // The right arrow's right edge meets the keyboard's minimum width.
        assertEquals(keyboard().getMinWidth(), arrowX + key(KeyCode.ARROW_RIGHT).width);
    }

    @Test
    public void touchNearAPreferredLetterGoesToIt() {
        show(KeyboardSwitcher.MODE_TEXT);
        final Keyboard.Key w = key('w');
        // The touch point is 4 pixels inside the right edge of 'w', next to 'e'.
        final float nearE = w.x + w.width - 4;
        final float y = w.y + w.height / 2f;
        // The array reaches index 122 ('z'), and giving only 'e' a frequency makes it the one
        // preferred letter.
        final int[] frequencies = new int[123];
        frequencies['e'] = 1;

        for (int[] preferred : new int[][] { null, frequencies }) {
            keyboard().setPreferredLetters(preferred);
            touch(view, MotionEvent.ACTION_DOWN, nearE, y);
            touch(view, MotionEvent.ACTION_UP, nearE, y);
        }
        tap(w);
        // Without preferences the touch near the edge gives 'w', with 'e' preferred it gives 'e',
        // and a tap in the middle of 'w' still gives 'w'.
        assertEquals(Arrays.asList("119", "101", "119"), typed);
    }

    @Test
    public void switcherTogglesSymbolsAndPhoneKeyboardsGetNoArrows() {
        switcher.arrows = true;
        show(KeyboardSwitcher.MODE_TEXT);
        switcher.toggleSymbols();
        assertFalse(switcher.isAlphabetMode());
        assertNotNull(key('!'));
        switcher.toggleShift();
        assertNotNull(key('~'));
        assertTrue(view.isShifted());
        switcher.toggleSymbols();
        assertTrue(switcher.isAlphabetMode());
        assertNotNull(key('q'));

        show(KeyboardSwitcher.MODE_PHONE);
        assertFalse(switcher.isAlphabetMode());
        assertNotNull(key('5'));
        // Phone mode is not an alphabet mode and gets no arrow row, although arrows is set.
        assertNull(key(KeyCode.ARROW_UP));
    }
}
