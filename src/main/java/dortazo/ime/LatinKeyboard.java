package dortazo.ime;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import java.util.List;

import dortazo.ime.telrezo.R;

/**
 * A keyboard whose keys know about preferred next letters and about the space key being dragged
 * sideways to switch the input language.
 */
public class LatinKeyboard extends Keyboard {

    /** No space drag is in progress. */
    private static final int NO_DRAG = Integer.MIN_VALUE;

    protected Resources mRes;
    protected Context mContext;
    /** The row mode this keyboard was built with (an R.id.mode_* id, or 0). */
    protected int mMode;
    /** Drawn in a corner of a key that has a popup and a label of its own. */
    protected Drawable mHintIcon;
    /** Set while the XML is parsed, so it has no initializer. */
    protected Key mSpaceKey;
    /** Horizontal distance the space key has been dragged since it went down. */
    protected int mSpaceDragLastDiff;

    private int mSpaceDragStartX = NO_DRAG;
    private final boolean mIsAlphaKeyboard;

    /** Indexed by character; a non-zero entry marks a likely next letter. Null when none. */
    private int[] mPrefLetterFrequencies;
    private int mPrefLetterX = -1;
    private int mPrefLetterY = -1;
    private Key mPrefLetterKey;

    public LatinKeyboard(Context context, int xmlLayoutResId, int mode) {
        super(context, xmlLayoutResId, mode);
        mContext = context;
        mRes = context.getResources();
        mMode = mode;
        mHintIcon = mRes.getDrawable(R.drawable.hint_popup);
        mIsAlphaKeyboard = xmlLayoutResId == R.xml.kbd_qwerty;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        final LatinKey key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == ' ')
            mSpaceKey = key;
        return key;
    }

    public boolean isAlphaKeyboard() {
        return mIsAlphaKeyboard;
    }

    /**
     * Gives the letter keys of the top row the digit they type on a long press as a hint, drawn
     * in their corner. Must run after the subclass constructor has finished, since subclasses
     * decide from their own fields whether hints are wanted; the view calls it when the keyboard
     * is set.
     */
    protected void updateNumberHintKeys() {
        final List<Key> keys = getKeys();
        if (keys.isEmpty())
            return;
        int topY = Integer.MAX_VALUE;
        for (Key key : keys)
            topY = Math.min(topY, key.y);
        for (Key key : keys) {
            if (key.y != topY || !(key instanceof LatinKey) || key.label == null)
                continue;
            final CharSequence popup = key.popupCharacters;
            final boolean digit = popup != null && popup.length() == 1
                    && Character.isDigit(popup.charAt(0));
            ((LatinKey) key).hint = digit ? popup : null;
        }
    }

    /**
     * Marks the likely next letters: a touch near the edge of a marked letter's key goes to that
     * key rather than to its unmarked neighbour. Null clears the marks.
     */
    public void setPreferredLetters(int[] frequencies) {
        mPrefLetterFrequencies = frequencies;
        mPrefLetterX = -1;
        mPrefLetterY = -1;
    }

    /** Returns +1 after a drag to the right of more than half the space width, -1 to the left, else 0. */
    public int getLanguageChangeDirection() {
        if (mSpaceKey == null || Math.abs(mSpaceDragLastDiff) <= mSpaceKey.width / 2)
            return 0;
        return mSpaceDragLastDiff > 0 ? 1 : -1;
    }

    /** Starts tracking a drag of the space key that went down at x. */
    void startSpaceDrag(int x) {
        mSpaceDragStartX = x;
        mSpaceDragLastDiff = 0;
    }

    void updateSpaceDrag(int x) {
        if (mSpaceDragStartX != NO_DRAG)
            mSpaceDragLastDiff = x - mSpaceDragStartX;
    }

    void endSpaceDrag() {
        mSpaceDragStartX = NO_DRAG;
        mSpaceDragLastDiff = 0;
    }

    boolean isSpaceDragging() {
        return mSpaceDragStartX != NO_DRAG;
    }

    /**
     * While the space key is dragged, it owns every point of its row band (one key height above
     * and below included), so the finger can slide along without leaving it.
     */
    private boolean isInSpaceDragBand(int y) {
        return isSpaceDragging() && mSpaceKey != null && y >= mSpaceKey.y - mSpaceKey.height
                && y < mSpaceKey.y + 2 * mSpaceKey.height;
    }

    private boolean isPreferred(Key key) {
        final int code = key.codes.length > 0 ? key.codes[0] : 0;
        return code > 0 && code < mPrefLetterFrequencies.length
                && mPrefLetterFrequencies[code] > 0;
    }

    /**
     * The key a point belongs to when preferred letters are set: the key containing it when that
     * is preferred, otherwise the nearest preferred key whose area grown by a third of its width
     * and a quarter of its height contains it, otherwise the key containing it. The answer is
     * kept for the last point asked.
     */
    private Key getPreferredKeyAt(int x, int y) {
        if (x == mPrefLetterX && y == mPrefLetterY)
            return mPrefLetterKey;
        Key inside = null;
        Key nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (Key key : getKeys()) {
            final boolean in = key instanceof LatinKey ? ((LatinKey) key).isInsideSuper(x, y)
                    : key.isInside(x, y);
            if (in && inside == null)
                inside = key;
            if (!isPreferred(key))
                continue;
            final int slopX = key.width / 3;
            final int slopY = key.height / 4;
            if (x >= key.x - slopX && x < key.x + key.width + slopX && y >= key.y - slopY
                    && y < key.y + key.height + slopY) {
                final int distance = key.squaredDistanceFrom(x, y);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = key;
                }
            }
        }
        final Key result = inside != null && (isPreferred(inside) || nearest == null) ? inside
                : nearest;
        mPrefLetterX = x;
        mPrefLetterY = y;
        mPrefLetterKey = result;
        return result;
    }

    /** Hit test of a key of this keyboard: space dragging first, then preferred letters. */
    boolean isInside(LatinKey key, int x, int y) {
        if (isInSpaceDragBand(y))
            return key == mSpaceKey;
        if (mPrefLetterFrequencies != null)
            return getPreferredKeyAt(x, y) == key;
        return key.isInsideSuper(x, y);
    }

    public class LatinKey extends Keyboard.Key {

        /** Short text drawn in the key's corner, e.g. the digit a long press types. */
        CharSequence hint;

        public LatinKey(Row parent) {
            super(parent);
        }

        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        @Override
        public boolean isInside(int x, int y) {
            return LatinKeyboard.this.isInside(this, x, y);
        }

        /** The plain rectangle test of Keyboard.Key, edges included. */
        public boolean isInsideSuper(int x, int y) {
            return super.isInside(x, y);
        }
    }
}
