/*
 * Builds a keyboard from an XML layout and reshapes it in the constructor. Depending on the
 * options, it drops rows of other modes, then adds a domains key, long-press symbols, a numbers
 * row, arrow keys, key height scaling and a close key, in that order. The row and key parsing
 * hooks record each row and its keys in rows and dictionary, and every later step reaches keys
 * through them by row index, so inserting a row at the top shifts the indices later steps use.
 * getHeight and getNearestKeys account for the added rows and arrows, while enlargeNextLetters and
 * resetKeyWidths widen suggested letters and restore a width snapshot.
 */
package dortazo.ime;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import dortazo.Utils;
import dortazo.ime.telrezo.R;

public class KNKeyboard extends LatinKeyboard {

    @SuppressWarnings("unused")
    private static final String TAG = "KNKeyboard";

    /**
     * Parallel to ARROW_DRAWABLES: index i gives one arrow key's code and icon, in left, right,
     * up, down order, which is also their left-to-right order in an arrow row.
     */
    private static final int[] ARROW_CODES = { KeyCode.ARROW_LEFT,
            KeyCode.ARROW_RIGHT, KeyCode.ARROW_UP, KeyCode.ARROW_DOWN };

    private static final int[] ARROW_DRAWABLES = { R.drawable.arrow_left,
            R.drawable.arrow_right, R.drawable.arrow_up, R.drawable.arrow_down };

    /**
     * Keys of each row in creation order, filled by createKeyFromXml and extended whenever keys or
     * rows are added here.
     */
    private HashMap<Keyboard.Row, List<Keyboard.Key>> dictionary;
    /**
     * Rows from top to bottom; setAltChars, addArrowKeys and enlargeNextLetters all count row
     * indices from this list.
     */
    private ArrayList<Keyboard.Row> rows;

    private boolean numbersRow = false;
    private boolean arrows = false;
    /**
     * Set only by addTopArrowsRow; it moves the first alphabet row index down by one.
     */
    private boolean topArrowsRow = false;

    /**
     * Shared by all instances and built on first need by setAltChars with alt chars off, so
     * building it never recurses; it keeps the context of the first keyboard that needed it.
     */
    private static KNKeyboard symbolsKeyboard;

    /**
     * Read by KNKeyboardView.onLongPress, which types a single popup char directly when this is
     * set.
     */
    public boolean altChars = false;
    public boolean smileKey = false;

    /**
     * Original width of every key, taken on the first enlargeNextLetters call; later enlargements
     * and resetKeyWidths compute from it, so widths never compound across calls.
     */
    private HashMap<Keyboard.Key, Integer> keyWidths;
    /**
     * True from enlargeNextLetters until the next resetKeyWidths, letting the reset skip work and
     * report that nothing changed.
     */
    private boolean keyWidthsModified;
    /**
     * Set by resizeKeyHeight so getHeight sums the scaled rows instead of using the parsed height.
     */
    private boolean customKeyHeightScaling;

    public KNKeyboard(Context context, int xmlLayoutResId) {
        this(context, xmlLayoutResId, 0);
    }

    public KNKeyboard(Context context, int xmlLayoutResId, int mode) {

        this(context, xmlLayoutResId, mode, //
                false, // No numbers row
                false, // No arrows row
                true, // Alt chars
                1.0f, // key height scaling
                1.0f, // landscape key height scaling
                false, /* use close key icon instead of settings key */
                false /* top arrows */);
    }

    /**
     * The steps run in a fixed order: rows of other modes are removed first so row indices match
     * the shown rows, alt chars are copied while rows 0 to 2 are still the alphabet rows (before a
     * numbers or top arrows row is inserted above them), and height scaling runs after every row
     * exists so it re-lays added rows too.
     */
    public KNKeyboard(Context context, int xmlLayoutResId, int mode,
            boolean showNumbersRow, boolean showArrows, boolean showAltChars,
            float keyHeightScaling, float keyHeightScalingLandscape,
            boolean useCloseKeyAsSettingsKey, boolean showTopArrows) {

        super(context, xmlLayoutResId, mode);

        this.numbersRow = showNumbersRow;
        this.arrows = showArrows;
        this.altChars = showAltChars;

        cleanUnusedRows();

        // URL and email modes, with or without a settings key, get the domains key beside the
        // enter key.
        if (mode == R.id.mode_url || mode == R.id.mode_email
                || mode == R.id.mode_url_with_settings_key
                || mode == R.id.mode_email_with_settings_key)
            addDomainsKey();

        if (this.altChars && isAlphaKeyboard())
            setAltChars();

        if (this.numbersRow)
            addNumbersRow();

        // The phone keyboard never gets arrows. In landscape the arrows go at the right end of the
        // rows; in portrait they form their own row.
        if (this.arrows && mode != KeyboardSwitcher.MODE_PHONE) {
            if (isLandscape()) {
                addArrowKeys();
            } else {
                if (showTopArrows)
                    addTopArrowsRow();
                else
                    addBottomArrowsRow();
            }
        }

        // Float.compare skips scaling at exactly 1.0, which leaves customKeyHeightScaling false
        // and getHeight on the parsed height when nothing else changed the rows.
        if (isLandscape()) {
            if (Float.compare(keyHeightScalingLandscape, 1.0f) != 0)
                resizeKeyHeight(keyHeightScalingLandscape);
        } else {
            if (Float.compare(keyHeightScaling, 1.0f) != 0)
                resizeKeyHeight(keyHeightScaling);
        }

        if (useCloseKeyAsSettingsKey)
            replaceSettingKeyByCloseKey();

    }

    /**
     * Adds a pseudo key for popular domains in URL or email keyboard. Replaces
     * enter key width.
     */
    private void addDomainsKey() {

        // Assumes the last row ends with the enter key; the domain key takes the enter key's place
        // and the enter key keeps what remains to its right. Example: enter at x 500, width 150,
        // with a key width of 100 puts the domain key at 500, width 100, and the enter key at 600,
        // width 50.
        final Keyboard.Row row = rows.get(rows.size() - 1);

        final List<Keyboard.Key> keys = dictionary.get(row);

        final Keyboard.Key enterKey = keys.get(keys.size() - 1);

        final LatinKey domainKey = new LatinKey(row);

        domainKey.modifier = true;
        // text equals the label so a tap types the label; the long-press popup comes from
        // popup_domains.
        domainKey.label = mRes.getText(R.string.popular_domain_0);
        domainKey.text = domainKey.label;
        // A single code of zero.
        domainKey.codes = new int[1];
        domainKey.icon = mHintIcon;
        domainKey.popupResId = R.xml.popup_domains;
        domainKey.height = row.defaultHeight;
        domainKey.width = getKeyWidth();
        domainKey.x = enterKey.x;
        domainKey.y = enterKey.y;

        // Inserted before the enter key in the row list so list order matches x order, and
        // appended to getKeys so the view draws it.
        keys.add(keys.size() - 1, domainKey);
        getKeys().add(domainKey);

        enterKey.width -= domainKey.width;
        enterKey.x += domainKey.width;
    }

    private void replaceSettingKeyByCloseKey() {
        // The settings key's first code is overwritten in place, so the key keeps its position.
        final Key settingsKey = findKey(LatinKeyboardView.KEYCODE_OPTIONS);
        // Layouts without a settings key are left unchanged.
        if (settingsKey == null)
            return;

        settingsKey.codes[0] = Keyboard.KEYCODE_CANCEL;
        settingsKey.icon = mRes.getDrawable(R.drawable.sym_keyboard_done);
        settingsKey.iconPreview = settingsKey.icon;

    }

    /**
     * Scales each row height, truncated to int, and restacks rows from y 0 so every key in a row
     * takes the row's top and full height. Example: two rows of 50 with gap 0 scaled by 1.2 become
     * 60 each, at y 0 and 60.
     */
    private void resizeKeyHeight(float scaling) {
        customKeyHeightScaling = true;
        int y = 0;
        for (Keyboard.Row row : rows) {
            row.defaultHeight *= scaling;

            final List<Keyboard.Key> keys = dictionary.get(row);
            for (Keyboard.Key key : keys) {
                key.y = y;
                key.height = row.defaultHeight;
            }

            y += row.defaultHeight + row.verticalGap;
        }
    }

    /**
     * Assigns alternated chars in long press pop up dialog.
     */
    private void setAltChars() {
        if (symbolsKeyboard == null) {
            // Constructs symbols keyboard with no alt chars. That keyboard is
            // used as alternated chars source.
            symbolsKeyboard = new KNKeyboard(mContext, R.xml.kbd_symbols, 0,
                    false, false, false, 1.0f, 1.0f, false, false);
        }

        // Only the first three rows are paired, key by key at the same index, with the first three
        // symbol rows; each symbols row needs at least as many keys as its alphabet row after any
        // '*' removal.
        for (int i = 0; i < 3; i++) {
            final Keyboard.Row row = rows.get(i);
            final List<Keyboard.Key> rowKeys = dictionary.get(row);
            final Keyboard.Row symbolsRow = symbolsKeyboard.rows.get(i);
            List<Keyboard.Key> symbolsRowKeys = symbolsKeyboard.dictionary
                    .get(symbolsRow);

            // When the alphabet row has fewer than 10 keys, drop the '*' key
            // from the symbols row.
            final int keyCount = rowKeys.size();
            if (keyCount < 10) {
                int starKeyIndex = -1;
                for (int j = 0; j < symbolsRowKeys.size(); j++) {
                    final Keyboard.Key key = symbolsRowKeys.get(j);
                    // Unlabelled symbol keys can't be the '*' key.
                    if (key.label == null)
                        continue;
                    if (key.label.charAt(0) == '*') {
                        starKeyIndex = j;
                        break;
                    }
                }
                // A trimmed copy is used so the shared symbols keyboard keeps its '*' key; every
                // symbol after '*' then pairs with the alphabet key one position further left.
                if (starKeyIndex >= 0) {
                    final ArrayList<Keyboard.Key> symbolsRowKeysCopy = new ArrayList<Keyboard.Key>();
                    symbolsRowKeysCopy.addAll(symbolsRowKeys);
                    symbolsRowKeysCopy.remove(starKeyIndex);
                    symbolsRowKeys = symbolsRowKeysCopy;
                }
            }

            for (int j = 0; j < keyCount; j++) {
                Keyboard.Key alphaKey = rowKeys.get(j);
                Keyboard.Key symbolKey = symbolsRowKeys.get(j);

                // Modifiers on either side and unlabelled symbol keys give no alt char, but the
                // index still advances, so later keys stay paired by position.
                if (alphaKey.modifier || symbolKey.modifier || symbolKey.label == null)
                    continue;

                // With a single char here, KNKeyboardView types it directly on long press instead
                // of opening the template popup.
                alphaKey.popupCharacters = String.valueOf(symbolKey.label);
                alphaKey.popupResId = R.xml.kbd_popup_template;
            }
        }
    }

    /**
     * Walks backward so removals don't shift indices still to be visited; dropped rows keep their
     * dictionary entries but are no longer reached through rows.
     */
    private void cleanUnusedRows() {
        for (int i =  rows.size() - 1; i >= 0; i--) {
            int rowMode = rows.get(i).mode;
            if (rowMode != 0 && rowMode != mMode) {
                rows.remove(i);
            }
        }
    }

    private boolean isLandscape() {
        return mRes.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Inserts the keys of kbd_row_number above the layout: existing keys move down one key height
     * plus gap, and the new row becomes index 0.
     */
    private void addNumbersRow() {

        // The former top row no longer touches the top edge.
        for (Keyboard.Row r : rows) {
            if (r.rowEdgeFlags == Keyboard.EDGE_TOP) {
                r.rowEdgeFlags = 0;
            }
        }

        translateKeys((int) (getKeyHeight() + getVerticalGap()));

        final Keyboard numbersKeyboard = new Keyboard(mContext,
                R.xml.kbd_row_number);

        final List<Keyboard.Key> numberKeys = numbersKeyboard.getKeys();

        // The numbers keyboard's keys are reused with the coordinates from their own layout.
        getKeys().addAll(numberKeys);

        // The row takes this keyboard's key height and gap so getHeight counts it like the others.
        final Keyboard.Row row = new Keyboard.Row(numbersKeyboard);
        row.defaultHeight = getKeyHeight();
        row.verticalGap = getVerticalGap();

        rows.add(0, row);
        dictionary.put(row, numberKeys);
    }

    /**
     * Moves every key in getKeys by dy pixels, including keys added earlier.
     */
    private void translateKeys(int dy) {

        final List<Keyboard.Key> keys = getKeys();

        for (Keyboard.Key key : keys) {
            key.y += dy;
        }
    }

    @Override
    protected Keyboard.Row createRowFromXml(Resources res, XmlResourceParser parser) {
        // Created lazily because row parsing runs from the superclass constructor; an initializer
        // at declaration would run afterwards and discard the rows already recorded.
        if (dictionary == null)
            dictionary = new HashMap<Keyboard.Row, List<Keyboard.Key>>();

        if (rows == null) {
            rows = new ArrayList<Keyboard.Row>();
        }

        final Keyboard.Row row = super.createRowFromXml(res, parser);

        rows.add(row);
        // Each parsed row starts with an empty key list that createKeyFromXml fills.
        dictionary.put(row, new ArrayList<Keyboard.Key>());

        return row;
    }

    @Override
    protected Keyboard.Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y,
            XmlResourceParser parser) {

        final Keyboard.Key key = super.createKeyFromXml(res, parent, x, y, parser);

        // Throws ClassCastException if the superclass returns a key that is not a LatinKey.
        dictionary.get(parent).add((LatinKey) key);

        return key;
    }

    @Override
    protected void updateNumberHintKeys() {
        // Skipped once a numbers row was added; otherwise the superclass updates the hints.
        if (!numbersRow)
            super.updateNumberHintKeys();
    }

    /**
     * Appends a row of four arrow keys at the bottom, 4/5 of a key high. Its y starts from the
     * superclass height, adds one key height plus gap when a numbers row was inserted, then one
     * gap above the arrows. Example: height 200, key height 50, gap 4 and a numbers row give y 258
     * and a row height of 40.
     */
    private void addBottomArrowsRow() {

        // Only the new row keeps the bottom edge flag.
        for (Keyboard.Row r : rows) {
            if (r.rowEdgeFlags == Keyboard.EDGE_BOTTOM) {
                r.rowEdgeFlags = 0;
            }
        }

        final Keyboard.Row row = new Keyboard.Row(this);
        row.defaultHeight = getKeyHeight() * 4 / 5;
        row.rowEdgeFlags = Keyboard.EDGE_BOTTOM;

        int y = super.getHeight();
        if (numbersRow)
            y += getKeyHeight() + getVerticalGap();

        y += getVerticalGap();

        final List<Keyboard.Key> arrowKeys = createArrowsRowKeys(row, y);

        getKeys().addAll(arrowKeys);

        rows.add(row);
        dictionary.put(row, arrowKeys);
    }

    /**
     * Puts the arrow row at the very top, above a numbers row if one was added, and pushes every
     * existing key down by its height plus one gap. Example: key height 50 and gap 4 give a
     * 40-high row and a 44-pixel shift.
     */
    private void addTopArrowsRow() {

        for (Keyboard.Row r : rows) {
            if (r.rowEdgeFlags == Keyboard.EDGE_TOP)
                r.rowEdgeFlags = 0;
        }

        final Keyboard.Row row = new Keyboard.Row(this);
        row.defaultHeight = getKeyHeight() * 4 / 5;
        row.rowEdgeFlags = Keyboard.EDGE_TOP;

        int dy = row.defaultHeight + getVerticalGap();
        translateKeys(dy);

        final List<Keyboard.Key> arrowKeys = createArrowsRowKeys(row, 0);

        getKeys().addAll(arrowKeys);

        rows.add(0, row);
        dictionary.put(row, arrowKeys);
        // getFirstAlphabetRowIndex skips this row from now on.
        topArrowsRow = true;
    }

    /**
     * Creates a row of four arrow keys spanning the keyboard width.
     */
    private ArrayList<Keyboard.Key> createArrowsRowKeys(Keyboard.Row row,
            int y) {

        // Integer division, so any remainder is left as a strip at the right. Example: a minimum
        // width of 480 gives four 120-wide keys at x 0, 120, 240 and 360.
        final int width = getMinWidth() / 4;

        final ArrayList<Keyboard.Key> arrowKeys = new ArrayList<Keyboard.Key>();

        for (int i = 0; i < 4; i++) {
            arrowKeys.add(createArrowKey(row, width, width * i, y,
                    ARROW_CODES[i], ARROW_DRAWABLES[i]));
        }

        return arrowKeys;
    }

    /**
     * Arrow keys repeat while held and are modifiers, which stops KNKeyboardView.onLongPress from
     * typing a popup char for them.
     */
    private Keyboard.Key createArrowKey(Keyboard.Row row, int width, int x, int y, int code, int iconId) {
        final Keyboard.Key result = new LatinKey(row);
        result.repeatable 	= true;
        result.modifier 	= true;
        result.width 		= width;
        result.y 			= y;
        result.x 			= x;
        result.height 		= row.defaultHeight;
        result.codes 		= new int[] { code };
        result.icon 		= mRes.getDrawable(iconId);
        return result;
    }

    /**
     * Adds an arrow key at the right end of each of the first four rows. Used
     * in landscape.
     */
    private void addArrowKeys() {
        // Each arrow is one eleventh of the minimum width and sits flush right; for example, 800
        // gives width 72 at x 728. Arrows go on rows 0 to 3 of rows, so a numbers row added
        // earlier is one of them, and y is stacked from 0 by row height and gap.
        final List<Keyboard.Key> keys = getKeys();
        final int width = getMinWidth() / 11;
        final int x = getMinWidth() - width;
        int y = 0;

        for (int i = 0; i < 4; i++) {
            final Keyboard.Row row = rows.get(i);
            final List<Keyboard.Key> rowKeys = dictionary.get(row);

            final Keyboard.Key rightsideKey = rowKeys.get(rowKeys.size() - 1);
            // The former last key stops being the right-edge key; the arrow takes that flag.
            rightsideKey.edgeFlags = 0;

            final Keyboard.Key key = createArrowKey(row, width, x, y,
                    ARROW_CODES[i], ARROW_DRAWABLES[i]);
            key.edgeFlags = Keyboard.EDGE_RIGHT;

            // Appended to the end of getKeys, which getNearestKeys relies on to find the arrows.
            keys.add(key);

            y += row.defaultHeight + row.verticalGap;
            // Last in the row list too, so resizeKeysInRowHasArrowKey can leave it out of the
            // repacking.
            rowKeys.add(key);
        }

        resizeKeysInRowHasArrowKey();
    }

    /**
     * Recalculates x's and width's of keys in rows has arrow key.
     */
    private void resizeKeysInRowHasArrowKey() {
        // Scales the starting gap and every key but the last (the arrow) by 10/11 and repacks them
        // left to right. Gaps between keys are not re-added, so keys touch. Each key's gap is set to
        // the space now left before it, so rows repacked by gaps (enlargeNextLetters,
        // resetKeyWidths) keep this layout.
        final float p = 1f / 11;

        for (int i = 0; i < 4; i++) {
            final Keyboard.Row row = rows.get(i);
            final List<Keyboard.Key> keys = dictionary.get(row);

            // Example: a starting gap of 11 becomes 10 and a 66-wide key about 60; ten such keys
            // end near x 610, so an arrow at 728 gets a gap of about 118.
            float x = keys.get(0).gap;
            x -= x * p;

            for (int j = 0, n = keys.size() - 1; j < n; j++) {
                final Keyboard.Key key = keys.get(j);
                key.gap = j == 0 ? (int) x : 0;
                key.x = (int) x;
                float w = key.width;
                w -= w * p;
                key.width = (int) w;
                x += key.width;

                if (key.edgeFlags == Keyboard.EDGE_RIGHT) {
                    key.edgeFlags = 0;
                }
            }

            final Keyboard.Key arrowKey = keys.get(keys.size() - 1);
            // The arrow's gap spans from the last shrunk key to the arrow, so gap-based repacking
            // puts the arrow back at its x.
            arrowKey.gap = arrowKey.x - (int) x;
        }
    }

    @Override
    public int getHeight() {
        int result;

        // Added or scaled rows make the parsed height stale, so the rows are summed; landscape
        // arrows add no row and need no recount.
        if (customKeyHeightScaling || numbersRow || (arrows && !isLandscape())) {

            result = 0;
            for (Keyboard.Row row : rows) {
                result += row.defaultHeight + row.verticalGap;
            }

        } else
            result = super.getHeight();

        return result;
    }

    @Override
    public int[] getNearestKeys(int x, int y) {
        // When arrows were added they are the last four keys; a point inside one returns only
        // those indices and skips the superclass lookup.
        if (arrows) {
            final int c = getKeys().size();
            // With 4 arrow keys
            final ArrayList<Integer> keys = getNearestKeys(x, y, c - 4, c - 1);
            if (keys.size() > 0)
                return Utils.ToIntArray(keys);
        }

        return super.getNearestKeys(x, y);
    }

    /**
     * Finds the indexes of keys in the given range that contain the point.
     * 
     * @param lowerIndex
     *            Lowest index. Inclusive.
     * @param uppperIndex
     *            Uppermost index. Inclusive.
     */
    private ArrayList<Integer> getNearestKeys(int x, int y, int lowerIndex, int uppperIndex) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        List<Keyboard.Key> keys = getKeys();
        for (int i = lowerIndex; i <= uppperIndex; i++) {
            Keyboard.Key key = keys.get(i);
            if (key instanceof LatinKey) {
                if (((LatinKey) key).isInsideSuper(x, y))
                    result.add(i);
            } else {
                if (key.isInside(x, y))
                    result.add(i);
            }
        }

        return result;
    }

    /**
     * Linear scan returning the first key whose primary code matches, or null; every key needs at
     * least one code.
     */
    public Key findKey(int primaryKeyCode) {
        final List<Key> keys = getKeys();
        for (Key key : keys) {
            if (key.codes[0] == primaryKeyCode)
                return key;
        }

        return null;
    }

    /**
     * nextLetters must be sorted ascending for binarySearch. In each of the three alphabet rows,
     * every other labelled key gives up 10% of its original width, and the total is split evenly
     * among matching keys; the row is then repacked from x 0 by gaps. Example: ten 48-wide keys
     * with two matches: the eight others free 38.4, so the matches become 67 and the others 43.
     * Rows with no match keep their current widths, as do unlabelled keys.
     */
    public void enlargeNextLetters(char[] nextLetters) {

        backupKeyWidths();

        final int startRow = getFirstAlphabetRowIndex();

        for (int i = startRow; i < (startRow + 3); i++) {
            final Row row = rows.get(i);
            final List<Key> keys = dictionary.get(row);

            float sumWidth = 0;
            int nextLettersCount = 0;
            int others = 0;

            for (Key key : keys) {
                if (key.label == null)
                    continue;

                // Keys match on the first char of their label.
                if (Arrays.binarySearch(nextLetters, key.label.charAt(0)) >= 0)
                    nextLettersCount++;
                else {
                    others++;
                    sumWidth += keyWidths.get(key).intValue() * 10f / 100;
                }
            }

            if (nextLettersCount == 0)
                continue;

            final float width = sumWidth / nextLettersCount;
            float x = 0;

            for (Key key : keys) {

                if (key.label != null) {

                    if (Arrays.binarySearch(nextLetters, key.label.charAt(0)) >= 0)
                        key.width = keyWidths.get(key).intValue() + (int) width;
                    else
                        key.width = (int) (keyWidths.get(key).intValue() * 90f / 100);

                }

                x += key.gap;
                key.x = (int) x;
                x += key.width;
            }
        }

        keyWidthsModified = true;
    }

    /**
     * Taken only once, so it holds every key's width as of the first enlargement.
     */
    private void backupKeyWidths() {
        if (keyWidths != null)
            return;

        final List<Key> keys = getKeys();
        keyWidths = new HashMap<Key, Integer>(keys.size());
        for (Key key : keys) {
            keyWidths.put(key, key.width);
        }
    }

    /**
     * Restores every row, not just the alphabet rows, from the snapshot and repacks x by gaps;
     * returns true only if widths changed since the last reset.
     */
    public boolean resetKeyWidths() {
        if (!keyWidthsModified)
            return false;

        for (Row row : rows) {
            final List<Key> keys = dictionary.get(row);

            float x = 0;

            for (Key key : keys) {
                key.width = keyWidths.get(key).intValue();
                x += key.gap;
                key.x = (int) x;
                x += key.width;
            }
        }

        keyWidthsModified = false;

        return true;
    }

    /**
     * The numbers row and the top arrows row each add one; with both, the alphabet starts at row
     * 2.
     */
    private int getFirstAlphabetRowIndex() {
        return (numbersRow ? 1 : 0) + (topArrowsRow ? 1 : 0);
    }

    /**
     * Example: a 200-wide space key counts as switching once it is dragged more than 100 pixels in
     * either direction.
     */
    public boolean isSwitchingLanguage() {
        // True when the space key was dragged more than half its width
        return Math.abs(mSpaceDragLastDiff) > (mSpaceKey.width * 0.5);
    }
}
