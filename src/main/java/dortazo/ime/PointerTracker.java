package dortazo.ime;

import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Looper;

import dortazo.ime.telrezo.R;

/**
 * Follows one touch pointer over a LatinKeyboardView: presses and releases keys, sends the key on
 * release, repeats repeatable keys while held, reports a long press and tracks space dragging.
 */
public class PointerTracker {

    /** Milliseconds a key must be held before it counts as a long press. */
    int mLongPressKeyTimeout;

    private final LatinKeyboardView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mRepeatStartDelay;
    private final int mRepeatInterval;

    private Keyboard.Key mKey;
    /** Code given to onPress when the pointer went down, for the matching onRelease. */
    private Integer mDownCode;
    private int mLastX;
    private int mLastY;
    /** Set once a long press or a key repeat has already sent the key. */
    private boolean mKeySent;
    /** Set while this pointer drags the space key. */
    private boolean mSpaceDrag;

    private final Runnable mLongPressTask = new Runnable() {
        @Override
        public void run() {
            final Keyboard.Key key = mKey;
            if (key != null && mView.onLongPress(key)) {
                mKeySent = true;
                releaseKey();
            }
        }
    };

    private final Runnable mRepeatTask = new Runnable() {
        @Override
        public void run() {
            if (mKey == null)
                return;
            sendKey(mKey, mLastX, mLastY);
            mHandler.postDelayed(this, mRepeatInterval);
        }
    };

    public PointerTracker(LatinKeyboardView view) {
        mView = view;
        mLongPressKeyTimeout = view.getResources().getInteger(R.integer.config_long_press_key_timeout);
        mRepeatStartDelay = view.getResources().getInteger(R.integer.config_delay_before_key_repeat_start);
        mRepeatInterval = view.getResources().getInteger(R.integer.config_key_repeat_interval);
    }

    /** Coordinates are keyboard coordinates: padding removed, vertical correction applied. */
    public void onDownEvent(int x, int y) {
        cancelTimers();
        mKeySent = false;
        mDownCode = null;
        mLastX = x;
        mLastY = y;
        final Keyboard.Key key = mView.getKeyAt(x, y);
        if (key == null)
            return;
        final LatinKeyboardView.OnKeyboardActionListener listener = mView.getOnKeyboardActionListener();
        mDownCode = key.codes[0];
        if (listener != null)
            listener.onPress(mDownCode);
        if (isSpaceKey(key)) {
            mSpaceDrag = true;
            ((LatinKeyboard) mView.getKeyboard()).startSpaceDrag(x);
        }
        pressKey(key);
        if (key.repeatable) {
            sendKey(key, x, y);
            mKeySent = true;
            mHandler.postDelayed(mRepeatTask, mRepeatStartDelay);
        } else {
            mHandler.postDelayed(mLongPressTask, mLongPressKeyTimeout);
        }
    }

    public void onMoveEvent(int x, int y) {
        mLastX = x;
        mLastY = y;
        if (mKey == null)
            return;
        if (mSpaceDrag)
            ((LatinKeyboard) mView.getKeyboard()).updateSpaceDrag(x);
        final Keyboard.Key key = mView.getKeyAt(x, y);
        if (key == mKey)
            return;
        // Sliding onto another key moves the press there and restarts the long-press wait; a
        // repeat or a space drag stops.
        cancelTimers();
        endSpaceDrag();
        releaseKey();
        if (key != null && !mKeySent) {
            pressKey(key);
            mHandler.postDelayed(mLongPressTask, mLongPressKeyTimeout);
        }
    }

    public void onUpEvent(int x, int y) {
        cancelTimers();
        final Keyboard.Key key = mKey;
        releaseKey();
        if (key != null && !mKeySent) {
            final int direction = mSpaceDrag
                    ? ((LatinKeyboard) mView.getKeyboard()).getLanguageChangeDirection() : 0;
            if (direction != 0) {
                mView.invokeOnKey(direction > 0 ? LatinKeyboardView.KEYCODE_NEXT_LANGUAGE
                        : LatinKeyboardView.KEYCODE_PREV_LANGUAGE);
            } else {
                sendKey(key, x, y);
            }
        }
        endSpaceDrag();
        final LatinKeyboardView.OnKeyboardActionListener listener = mView.getOnKeyboardActionListener();
        if (listener != null && mDownCode != null)
            listener.onRelease(mDownCode);
        mDownCode = null;
    }

    public void onCancelEvent() {
        cancelTimers();
        endSpaceDrag();
        releaseKey();
        mDownCode = null;
    }

    private void endSpaceDrag() {
        if (mSpaceDrag && mView.getKeyboard() instanceof LatinKeyboard)
            ((LatinKeyboard) mView.getKeyboard()).endSpaceDrag();
        mSpaceDrag = false;
    }

    private boolean isSpaceKey(Keyboard.Key key) {
        return mView.getKeyboard() instanceof LatinKeyboard
                && key == ((LatinKeyboard) mView.getKeyboard()).mSpaceKey;
    }

    private void pressKey(Keyboard.Key key) {
        mKey = key;
        if (!key.pressed)
            key.onPressed();
        mView.invalidateKey(key);
    }

    /** Shows the key as released, without sending it. */
    private void releaseKey() {
        final Keyboard.Key key = mKey;
        if (key == null)
            return;
        mKey = null;
        if (key.pressed) {
            key.onReleased(true);
            mView.invalidateKey(key);
        }
    }

    private void sendKey(Keyboard.Key key, int x, int y) {
        final LatinKeyboardView.OnKeyboardActionListener listener = mView.getOnKeyboardActionListener();
        if (listener == null)
            return;
        if (key.text != null)
            listener.onText(key.text);
        else
            listener.onKey(key.codes[0], key.codes, x, y);
    }

    private void cancelTimers() {
        mHandler.removeCallbacks(mLongPressTask);
        mHandler.removeCallbacks(mRepeatTask);
    }
}
