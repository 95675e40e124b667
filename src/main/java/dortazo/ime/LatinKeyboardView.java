package dortazo.ime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import dortazo.ime.telrezo.R;

/**
 * Draws a Keyboard and turns touches into key actions for its listener. Keys are drawn into a
 * buffer bitmap; only the dirty part of the buffer is redrawn when a key changes. Each touch
 * pointer is followed by its own PointerTracker.
 */
public class LatinKeyboardView extends View {

    public static final int KEYCODE_OPTIONS = -100;
    public static final int KEYCODE_NEXT_LANGUAGE = -104;
    public static final int KEYCODE_PREV_LANGUAGE = -105;

    /** The x and y passed with keys that were not sent by a touch at a known point. */
    public static final int NOT_A_TOUCH_COORDINATE = -1;

    /** Receives the keys typed on the keyboard. */
    public interface OnKeyboardActionListener {
        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void onKey(int primaryCode, int[] keyCodes, int x, int y);

        void onText(CharSequence text);

        /** Whether the listener wants the given key code, e.g. the space long press. */
        boolean acceptKey(int primaryCode);
    }

    protected Keyboard mKeyboard;
    /** Typeface of the key labels. */
    protected Typeface mKeyTextStyle = Typeface.DEFAULT;
    /** The key of the last invalidateKey call, until the buffer has been redrawn. */
    protected Keyboard.Key mInvalidatedKey;
    /** Part of the view, in view coordinates, that the next buffer draw must redraw. */
    protected final Rect mDirtyRect = new Rect();
    protected final List<PointerTracker> mPointerTrackers = new ArrayList<PointerTracker>();
    /** Added to the y of each touch; negative values move touches up. */
    protected float mVerticalCorrection;

    private OnKeyboardActionListener mKeyboardActionListener;

    private final Drawable mKeyBackground;
    private final Paint mPaint = new Paint();
    private final int mKeyTextSize;
    private final int mLabelTextSize;

    private Bitmap mBuffer;
    private Canvas mCanvas;
    private boolean mKeyboardChanged;
    private boolean mDrawPending;

    PopupWindow mMiniKeyboardPopup;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = context.getResources();
        mKeyBackground = res.getDrawable(R.drawable.btn_keyboard_key);
        mKeyTextSize = res.getDimensionPixelSize(R.dimen.key_text_size);
        mLabelTextSize = res.getDimensionPixelSize(R.dimen.key_label_text_size);
        mVerticalCorrection = res.getDimension(R.dimen.keyboard_vertical_correction);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(res.getColor(R.color.latinkeyboard_key_color_white));
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    public OnKeyboardActionListener getOnKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    /**
     * Shows the keyboard. Touches in progress are dropped, and a LatinKeyboard gets its number
     * hints here, once its constructors have all run.
     */
    public void setKeyboard(Keyboard keyboard) {
        for (PointerTracker tracker : mPointerTrackers)
            tracker.onCancelEvent();
        dismissPopupKeyboard();
        mKeyboard = keyboard;
        if (keyboard instanceof LatinKeyboard)
            ((LatinKeyboard) keyboard).updateNumberHintKeys();
        mKeyboardChanged = true;
        requestLayout();
        invalidateAllKeys();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /** Returns true when the shift state changed. */
    public boolean setShifted(boolean shifted) {
        if (mKeyboard != null && mKeyboard.setShifted(shifted)) {
            invalidateAllKeys();
            return true;
        }
        return false;
    }

    public boolean isShifted() {
        return mKeyboard != null && mKeyboard.isShifted();
    }

    public void invalidateAllKeys() {
        mDirtyRect.union(0, 0, getBufferWidth(), getBufferHeight());
        mDrawPending = true;
        invalidate();
    }

    /** Redraws one key into the buffer at once and invalidates its area of the view. */
    public void invalidateKey(Keyboard.Key key) {
        if (key == null)
            return;
        mInvalidatedKey = key;
        final Rect rect = new Rect(key.x + getPaddingLeft(), key.y + getPaddingTop(),
                key.x + key.width + getPaddingLeft(), key.y + key.height + getPaddingTop());
        mDirtyRect.union(rect);
        onBufferDraw();
        invalidate(rect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int paddingX = getPaddingLeft() + getPaddingRight();
        final int paddingY = getPaddingTop() + getPaddingBottom();
        if (mKeyboard == null) {
            setMeasuredDimension(paddingX, paddingY);
            return;
        }
        setMeasuredDimension(resolveSize(mKeyboard.getMinWidth() + paddingX, widthMeasureSpec),
                mKeyboard.getHeight() + paddingY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mKeyboardChanged = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawPending || mBuffer == null || mKeyboardChanged)
            onBufferDraw();
        canvas.drawBitmap(mBuffer, 0, 0, null);
    }

    private int getBufferWidth() {
        if (getWidth() > 0 || mKeyboard == null)
            return Math.max(1, getWidth());
        return mKeyboard.getMinWidth() + getPaddingLeft() + getPaddingRight();
    }

    private int getBufferHeight() {
        if (getHeight() > 0 || mKeyboard == null)
            return Math.max(1, getHeight());
        return mKeyboard.getHeight() + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Redraws the dirty part of the buffer: a new buffer is made, and drawn whole, when the
     * keyboard or the view size changed.
     */
    protected void onBufferDraw() {
        if (mBuffer == null || mKeyboardChanged) {
            final int width = getBufferWidth();
            final int height = getBufferHeight();
            if (mBuffer == null || mBuffer.getWidth() != width || mBuffer.getHeight() != height) {
                mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBuffer);
            }
            mDirtyRect.union(0, 0, width, height);
            mKeyboardChanged = false;
        }
        if (mKeyboard != null) {
            mCanvas.save();
            mCanvas.clipRect(mDirtyRect);
            drawCache(mCanvas);
            mCanvas.restore();
        }
        mDrawPending = false;
        mDirtyRect.setEmpty();
        mInvalidatedKey = null;
    }

    /**
     * Clears the canvas's clip area and draws every key that meets it: the key background for
     * the key's state, then its label (through adjustCase) or its icon. Returns the Paint the
     * labels were drawn with.
     */
    protected Paint drawCache(Canvas canvas) {
        final Paint paint = mPaint;
        paint.setTypeface(mKeyTextStyle);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mKeyboard == null)
            return paint;

        final Rect clip = canvas.getClipBounds();
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        for (Keyboard.Key key : mKeyboard.getKeys()) {
            if (!Rect.intersects(clip, new Rect(key.x + left, key.y + top,
                    key.x + key.width + left, key.y + key.height + top)))
                continue;
            canvas.save();
            canvas.translate(key.x + left, key.y + top);
            drawKey(canvas, key, paint);
            canvas.restore();
        }
        return paint;
    }

    /** Draws one key with its top left corner at the canvas origin. */
    private void drawKey(Canvas canvas, Keyboard.Key key, Paint paint) {
        mKeyBackground.setState(key.getCurrentDrawableState());
        mKeyBackground.setBounds(0, 0, key.width, key.height);
        mKeyBackground.draw(canvas);

        if (key.label != null) {
            final String label = adjustCase(key.label).toString();
            paint.setTextSize(label.length() > 1 ? mLabelTextSize : mKeyTextSize);
            canvas.drawText(label, key.width / 2f,
                    (key.height + paint.getTextSize() - paint.descent()) / 2f, paint);
            // A key with both a label and an icon shows the icon small in its corner.
            if (key.icon != null)
                drawIcon(canvas, key.icon, key.width - key.height / 3, 0, key.height / 3);
        } else if (key.icon != null) {
            final int size = Math.min(key.width, key.height);
            drawIcon(canvas, key.icon, (key.width - size) / 2, (key.height - size) / 2, size);
        }

        if (key instanceof LatinKeyboard.LatinKey && ((LatinKeyboard.LatinKey) key).hint != null) {
            final float textSize = paint.getTextSize();
            paint.setTextSize(mLabelTextSize * 0.7f);
            canvas.drawText(((LatinKeyboard.LatinKey) key).hint.toString(),
                    key.width - paint.getTextSize(), paint.getTextSize(), paint);
            paint.setTextSize(textSize);
        }
    }

    /** Draws the icon centred in the square at (x, y), no larger than its own size. */
    private static void drawIcon(Canvas canvas, Drawable icon, int x, int y, int size) {
        final int w = Math.min(size, icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size);
        final int h = Math.min(size, icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size);
        final int left = x + (size - w) / 2;
        final int top = y + (size - h) / 2;
        icon.setBounds(left, top, left + w, top + h);
        icon.draw(canvas);
    }

    /** Upper-cases short lower-case labels while the keyboard is shifted. */
    protected CharSequence adjustCase(CharSequence label) {
        if (mKeyboard != null && mKeyboard.isShifted() && label != null && label.length() < 3
                && Character.isLowerCase(label.charAt(0)))
            return label.toString().toUpperCase();
        return label;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (mKeyboard == null)
            return false;
        final int action = me.getActionMasked();
        // A touch on the keyboard while a popup keyboard is open only closes the popup.
        if (action == MotionEvent.ACTION_DOWN && dismissPopupKeyboard())
            return true;

        final int index = me.getActionIndex();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            getPointerTracker(me.getPointerId(index)).onDownEvent(touchX(me, index), touchY(me, index));
            break;
        case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < me.getPointerCount(); i++)
                getPointerTracker(me.getPointerId(i)).onMoveEvent(touchX(me, i), touchY(me, i));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            getPointerTracker(me.getPointerId(index)).onUpEvent(touchX(me, index), touchY(me, index));
            break;
        case MotionEvent.ACTION_CANCEL:
            for (PointerTracker tracker : mPointerTrackers)
                tracker.onCancelEvent();
            break;
        default:
            break;
        }
        return true;
    }

    private int touchX(MotionEvent me, int index) {
        return (int) me.getX(index) - getPaddingLeft();
    }

    private int touchY(MotionEvent me, int index) {
        return (int) (me.getY(index) + mVerticalCorrection) - getPaddingTop();
    }

    private PointerTracker getPointerTracker(int pointerId) {
        while (mPointerTrackers.size() <= pointerId)
            mPointerTrackers.add(createPointerTracker(mPointerTrackers.size()));
        return mPointerTrackers.get(pointerId);
    }

    protected PointerTracker createPointerTracker(int pointerId) {
        return new PointerTracker(this);
    }

    /**
     * The key at a point in keyboard coordinates, or null. The keyboard's nearest keys are asked
     * first, then every key. A key whose rectangle holds the point wins over one that only takes
     * it through an edge flag (edge keys also take the area beyond their edge, and keys of a row
     * that was the top or bottom one keep that flag when rows are added beyond it).
     */
    Keyboard.Key getKeyAt(int x, int y) {
        if (mKeyboard == null)
            return null;
        final List<Keyboard.Key> keys = mKeyboard.getKeys();
        Keyboard.Key edgeMatch = null;
        for (int i : mKeyboard.getNearestKeys(x, y)) {
            final Keyboard.Key key = keys.get(i);
            if (key.isInside(x, y)) {
                if (holds(key, x, y))
                    return key;
                if (edgeMatch == null)
                    edgeMatch = key;
            }
        }
        for (Keyboard.Key key : keys) {
            if (key.isInside(x, y)) {
                if (holds(key, x, y))
                    return key;
                if (edgeMatch == null)
                    edgeMatch = key;
            }
        }
        return edgeMatch;
    }

    private static boolean holds(Keyboard.Key key, int x, int y) {
        return x >= key.x && x < key.x + key.width && y >= key.y && y < key.y + key.height;
    }

    /**
     * Called when a key is held past the long-press timeout. Opens the key's popup keyboard,
     * when it has one, and returns true when the long press was used, so the key is not sent on
     * release.
     */
    protected boolean onLongPress(Keyboard.Key key) {
        if (key.popupResId == 0)
            return false;
        final Keyboard popupKeyboard = key.popupCharacters != null
                ? new Keyboard(getContext(), key.popupResId, key.popupCharacters, -1,
                        getPaddingLeft() + getPaddingRight())
                : new Keyboard(getContext(), key.popupResId);
        showPopupKeyboard(key, popupKeyboard);
        return true;
    }

    /**
     * Shows the keyboard in a popup above the key. A key picked in it goes to this view's
     * listener and closes the popup.
     */
    private void showPopupKeyboard(Keyboard.Key key, Keyboard popupKeyboard) {
        dismissPopupKeyboard();
        final LatinKeyboardView miniKeyboard = new LatinKeyboardView(getContext(), null);
        miniKeyboard.mVerticalCorrection = 0;
        miniKeyboard.setBackground(getResources().getDrawable(R.drawable.keyboard_background));
        miniKeyboard.setKeyboard(popupKeyboard);
        miniKeyboard.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {
                if (mKeyboardActionListener != null)
                    mKeyboardActionListener.onPress(primaryCode);
            }

            @Override
            public void onRelease(int primaryCode) {
                if (mKeyboardActionListener != null)
                    mKeyboardActionListener.onRelease(primaryCode);
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
                if (mKeyboardActionListener != null)
                    mKeyboardActionListener.onKey(primaryCode, keyCodes, x, y);
                dismissPopupKeyboard();
            }

            @Override
            public void onText(CharSequence text) {
                if (mKeyboardActionListener != null)
                    mKeyboardActionListener.onText(text);
                dismissPopupKeyboard();
            }

            @Override
            public boolean acceptKey(int primaryCode) {
                return mKeyboardActionListener == null
                        || mKeyboardActionListener.acceptKey(primaryCode);
            }
        });
        miniKeyboard.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int width = miniKeyboard.getMeasuredWidth();
        final int height = miniKeyboard.getMeasuredHeight();

        final PopupWindow popup = new PopupWindow(getContext());
        popup.setContentView(miniKeyboard);
        popup.setWidth(width);
        popup.setHeight(height);
        popup.setBackgroundDrawable(null);
        popup.setTouchable(true);

        final int[] location = new int[2];
        getLocationInWindow(location);
        final int x = Math.max(0, key.x + getPaddingLeft() + key.width / 2 - width / 2);
        final int y = key.y + getPaddingTop() - height;
        mMiniKeyboardPopup = popup;
        popup.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
    }

    /** Closes the popup keyboard; returns false when none was open. */
    private boolean dismissPopupKeyboard() {
        final PopupWindow popup = mMiniKeyboardPopup;
        mMiniKeyboardPopup = null;
        if (popup == null || !popup.isShowing())
            return false;
        popup.dismiss();
        return true;
    }

    /** Sends a key that was not typed by a touch, e.g. from a long press. */
    protected boolean invokeOnKey(int primaryCode) {
        return invokeOnKey(primaryCode, new int[] { primaryCode });
    }

    protected boolean invokeOnKey(int primaryCode, int[] keyCodes) {
        if (mKeyboardActionListener != null)
            mKeyboardActionListener.onKey(primaryCode, keyCodes, NOT_A_TOUCH_COORDINATE,
                    NOT_A_TOUCH_COORDINATE);
        return true;
    }

    /** Closes an open popup keyboard and drops touches in progress, e.g. when the input ends. */
    public void closing() {
        dismissPopupKeyboard();
        for (PointerTracker tracker : mPointerTrackers)
            tracker.onCancelEvent();
    }

    /** Closes an open popup keyboard and returns true, or returns false when none was open. */
    public boolean handleBack() {
        return dismissPopupKeyboard();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closing();
    }
}
