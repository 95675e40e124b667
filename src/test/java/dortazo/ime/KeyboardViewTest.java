/*
 * Shows the switcher's keyboards through the base class's activity and checks what KNKeyboardView
 * draws and what its touches send to the recording listener. Each test sets switcher or view
 * options, calls show to rebuild the input view, then drives taps, holds and drags while advancing
 * the main looper by hand. Because of that, timeouts such as long press and key repeat fire only
 * when a test idles past them. Results are compared as the listener's recorded strings: key codes
 * in decimal, domain texts as they are.
 */
package dortazo.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dortazo.ime.telrezo.R;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;
import java.util.Collections;

/** KNKeyboardView over LatinKeyboardView and PointerTracker: drawing, touches, long presses. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest extends KeyboardTestBase {

    @Test
    public void drawsKeysWithShiftedLabelsInCapitals() {
        show(KeyboardSwitcher.MODE_TEXT);
        final Keyboard.Key q = key('q');
        // Three pixels below the top edge of q is key background, above the label, so the colour
        // must be the plain key image.
        assertEquals(NORMAL_KEY, pixel(render(), q.x + q.width / 2, q.y + 3));
        assertTrue(drawnLabels().contains("q"));

        // Shifting must change the labels drawCache draws: letters become capitals and the symbols
        // key reads "?123", and the lowercase q must be gone.
        view.setShifted(true);
        assertTrue(view.isShifted());
        assertTrue(drawnLabels().containsAll(Arrays.asList("Q", "Z", "?123")));
        assertFalse(drawnLabels().contains("q"));
    }

    @Test
    public void touchTypesTheKeyAndHeldDeleteAndArrowsRepeat() {
        // Set before show, since show builds the view from the switcher's current options and the
        // arrow key used below depends on this one.
        switcher.arrows = true;
        show(KeyboardSwitcher.MODE_TEXT);
        tap(key('q'));
        tap(key(' '));
        // 113 and 32 are the character codes of 'q' and space.
        assertEquals(Arrays.asList("113", "32"), typed);

        for (int code : new int[] { Keyboard.KEYCODE_DELETE, KeyCode.ARROW_LEFT }) {
            typed.clear();
            // A one-second hold must give more than five events, all with the held key's code, so
            // the key repeats instead of being long-pressed.
            hold(key(code), 1000);
            assertTrue(typed.size() > 5);
            assertEquals(typed.size(), Collections.frequency(typed, String.valueOf(code)));
        }
    }

    @Test
    public void longPressOnLetterTypesItsAltChar() {
        switcher.altChars = true;
        show(KeyboardSwitcher.MODE_TEXT);
        // With alt chars on, a long press sends the alt char instead of the letter: '1' (49) for
        // q.
        longPress(key('q'));
        // The second letter row has nine keys, so the symbols row's '*' is skipped.
        longPress(key('h'));
        // A plain tap afterwards still types the letter, so the long press left no state behind.
        tap(key('q'));
        assertEquals(Arrays.asList("49", "45", "113"), typed); // '1', '-', 'q'
    }

    @Test
    public void domainKeyTypesADomainAndItsLongPressOffersTheOthers() {
        for (int mode : new int[] { KeyboardSwitcher.MODE_URL, KeyboardSwitcher.MODE_EMAIL }) {
            typed.clear();
            show(mode);
            // The domain key is found by code 0; a tap types ".com" in both URL and email modes.
            final Keyboard.Key domainKey = key(0);
            tap(domainKey);
            // The long press adds nothing to typed; it opens the mini keyboard popup instead.
            longPress(domainKey);
            assertTrue(view.mMiniKeyboardPopup.isShowing());

            final LatinKeyboardView popup = (LatinKeyboardView) view.mMiniKeyboardPopup.getContentView();
            Keyboard.Key net = null;
            for (Keyboard.Key k : popup.getKeyboard().getKeys())
                if (".net".contentEquals(k.label))
                    net = k;
            // Touches go to the popup's own view, so the coordinates are in its keyboard, not the
            // main one.
            touchCentre(popup, MotionEvent.ACTION_DOWN, net);
            touchCentre(popup, MotionEvent.ACTION_UP, net);
            ShadowLooper.idleMainLooper();
            assertEquals(Arrays.asList(".com", ".net"), typed);
            // Choosing from the popup both types ".net" and clears the popup field, so the next
            // mode starts with no popup.
            assertNull(view.mMiniKeyboardPopup);
        }
    }

    @Test
    public void closeKeyClosesAndItsLongPressOpensSettings() {
        switcher.showCloseKey = true;
        show(KeyboardSwitcher.MODE_TEXT);
        // With the close key shown, the keyboard has no options key.
        assertNull(key(LatinKeyboardView.KEYCODE_OPTIONS));
        tap(key(Keyboard.KEYCODE_CANCEL));
        longPress(key(Keyboard.KEYCODE_CANCEL));
        // -3 is Keyboard.KEYCODE_CANCEL from the tap; -100 is what the long press sends.
        assertEquals(Arrays.asList("-3", "-100"), typed);
    }

    @Test
    public void spaceLongPressIsReportedWhenAcceptedAndNotDragged() {
        show(KeyboardSwitcher.MODE_TEXT);
        final Keyboard.Key space = key(' ');
        // While acceptKey allows it, the long press is reported as -200.
        longPress(space);
        acceptSpaceLongPress = false;
        // Once acceptKey refuses it, the same hold types a plain space, 32.
        longPress(space);
        // A keyboard other than a KNKeyboard has no language drag to check.
        acceptSpaceLongPress = true;
        // A framework Keyboard built from the same XML replaces the KNKeyboard in the view.
        final Keyboard plain = new Keyboard(activity, R.xml.kbd_qwerty, R.id.mode_normal_with_settings_key);
        view.setKeyboard(plain);
        for (Keyboard.Key k : plain.getKeys())
            if (k.codes[0] == ' ')
                longPress(k);
        assertEquals(Arrays.asList("-200", "32", "-200"), typed);
    }

    @Test
    public void draggingSpaceSidewaysSwitchesLanguage() {
        show(KeyboardSwitcher.MODE_TEXT);
        final Keyboard.Key space = key(' ');
        final float y = space.y + space.height / 2f;
        // Drags of 0.6 key widths right and left give -104 and -105; a drag of 0.3 width switches
        // nothing, so that hold is reported as a long press, -200.
        for (float dx : new float[] { 0.6f, -0.6f, 0.3f }) {
            final float x = space.x + space.width / 2f;
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_MOVE, x + dx * space.width, y);
            // Held past the long-press timeout: no -200 while dragged.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            touch(view, MotionEvent.ACTION_UP, x + dx * space.width, y);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("-104", "-105", "-200"), typed);
    }

    @Test
    public void glowIsDrawnAroundThePressedKey() {
        show(KeyboardSwitcher.MODE_TEXT);
        // The glow flag is set on the live view after show, and render picks it up without a
        // rebuild.
        view.drawGlow = true;
        final Keyboard.Key w = key('w');
        // A point on the next key, just right of w.
        final int x = w.x + w.width + 4;
        final int y = w.y + w.height / 2;
        assertEquals(NORMAL_KEY, pixel(render(), x, y));

        touchCentre(view, MotionEvent.ACTION_DOWN, w);
        // While w is down, the glow spreads past w's right edge onto the neighbouring key; the
        // release restores the plain key colour.
        assertEquals(GLOW, pixel(render(), x, y));
        touchCentre(view, MotionEvent.ACTION_UP, w);
        assertEquals(NORMAL_KEY, pixel(render(), x, y));
    }

    @Test
    public void boldAndUpperCaseLabelsWhenAsked() {
        show(KeyboardSwitcher.MODE_URL);
        // Both flags are set on the live view; drawCache then upper-cases every label, including
        // the domain key's text, and returns a paint with the bold default typeface.
        view.alwaysDrawBold = true;
        view.alwaysDrawUppercase = true;
        assertTrue(drawnLabels().containsAll(Arrays.asList("Q", ".COM")));
        assertEquals(Typeface.DEFAULT_BOLD, view.drawCache(new android.graphics.Canvas(
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))).getTypeface());
    }

    @Test
    public void longPressTimeoutComesFromPreference() {
        // commit writes at once, so the value is stored before show builds the view that uses it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("LongPressKeyTimeout", 1500).commit();
        switcher.altChars = true;
        show(KeyboardSwitcher.MODE_TEXT);
        final Keyboard.Key q = key('q');
        touchCentre(view, MotionEvent.ACTION_DOWN, q);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // At 1000 ms the 1500 ms timeout has not passed, so nothing has been sent yet.
        assertTrue(typed.isEmpty());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        touchCentre(view, MotionEvent.ACTION_UP, q);
        // After 1600 ms in all, the alt char '1' (49) is recorded, and the release adds no 'q'.
        assertEquals(Arrays.asList("49"), typed);
    }

    @Test
    public void stylusInputTurnsOffVerticalCorrection() {
        // A touch just inside the top of 'a' is moved up onto 'w' by the default correction.
        show(KeyboardSwitcher.MODE_TEXT);
        final Keyboard.Key a = key('a');
        touch(view, MotionEvent.ACTION_DOWN, a.x + a.width / 2f, a.y + 3);
        touch(view, MotionEvent.ACTION_UP, a.x + a.width / 2f, a.y + 3);

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("StylusInput", true).commit();
        // show rebuilds the input view after the preference is committed; the same touch then
        // types 'a' (97), so stylus input removes the correction.
        show(KeyboardSwitcher.MODE_TEXT);
        touch(view, MotionEvent.ACTION_DOWN, a.x + a.width / 2f, a.y + 3);
        touch(view, MotionEvent.ACTION_UP, a.x + a.width / 2f, a.y + 3);
        // typed is not cleared between the two halves, so it holds both results in order.
        assertEquals(Arrays.asList("119", "97"), typed);
    }
}
