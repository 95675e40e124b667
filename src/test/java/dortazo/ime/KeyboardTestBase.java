package dortazo.ime;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the switcher's keyboards in an activity window, the way the IME shows its input view,
 * and records what reaches the listener: key codes as numbers, texts as they are.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class KeyboardTestBase {

    static final int NORMAL_KEY = 0xFF505860; // btn_keyboard_key_normal.png
    static final int GLOW = 0xFF80E0FF; // glow.png

    final List<String> typed = new ArrayList<String>();
    boolean acceptSpaceLongPress = true;
    Activity activity;
    KeyboardSwitcher switcher;
    KNKeyboardView view;

    final LatinKeyboardView.OnKeyboardActionListener listener = new LatinKeyboardView.OnKeyboardActionListener() {
        public void onPress(int primaryCode) {
        }

        public void onRelease(int primaryCode) {
        }

        public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
            typed.add(String.valueOf(primaryCode));
        }

        public void onText(CharSequence text) {
            typed.add(text.toString());
        }

        public boolean acceptKey(int primaryCode) {
            return primaryCode != KNKeyboardView.KEYCODE_SPACE_LONGPRESS || acceptSpaceLongPress;
        }
    };

    @Before
    public void setUpActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        switcher = new KeyboardSwitcher(activity, listener);
    }

    /** Builds a new input view with the switcher's current options and shows the mode's keyboard. */
    KNKeyboardView show(int mode) {
        switcher.recreateInputView();
        switcher.setKeyboardMode(mode, 0);
        view = switcher.getInputView();
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    KNKeyboard keyboard() {
        return (KNKeyboard) view.getKeyboard();
    }

    Keyboard.Key key(int code) {
        return keyboard().findKey(code);
    }

    /** Sends a touch at (x, y) in keyboard coordinates: the view's padding is added. */
    static void touch(LatinKeyboardView v, int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + v.getPaddingLeft(),
                y + v.getPaddingTop(), 0));
    }

    static void touchCentre(LatinKeyboardView v, int action, Keyboard.Key k) {
        touch(v, action, k.x + k.width / 2f, k.y + k.height / 2f);
    }

    void tap(Keyboard.Key k) {
        touchCentre(view, MotionEvent.ACTION_DOWN, k);
        touchCentre(view, MotionEvent.ACTION_UP, k);
        ShadowLooper.idleMainLooper();
    }

    void hold(Keyboard.Key k, int millis) {
        touchCentre(view, MotionEvent.ACTION_DOWN, k);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        touchCentre(view, MotionEvent.ACTION_UP, k);
        ShadowLooper.idleMainLooper();
    }

    /** Held past the default long-press timeout (400 ms). */
    void longPress(Keyboard.Key k) {
        hold(k, 600);
    }

    /** The view as it appears on screen. */
    Bitmap render() {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    int pixel(Bitmap bitmap, int x, int y) {
        return bitmap.getPixel(x + view.getPaddingLeft(), y + view.getPaddingTop());
    }

    /** The labels drawCache draws, through a canvas that records its drawText calls. */
    List<String> drawnLabels() {
        final List<String> labels = new ArrayList<String>();
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.drawCache(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return labels;
    }
}
