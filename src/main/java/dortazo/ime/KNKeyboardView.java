/*
 * Draws and handles long presses for keyboards on top of LatinKeyboardView. Preferences set the
 * vertical correction and each pointer tracker's long-press timeout when it is created, and
 * setLongPressKeyTimeout and setVerticalCorrection change them later. onLongPress types a lone
 * popup char, maps the close key to settings and reports a space long press. drawCache and
 * invalidateKey work together to draw an optional glow around the pressed key, widening the
 * redrawn area by the glow distance so the whole halo is repainted.
 */
package dortazo.ime;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import dortazo.ime.telrezo.R;

public class KNKeyboardView extends LatinKeyboardView {

    /**
     * Sent to the listener only when it accepts this code.
     */
    public static final int KEYCODE_SPACE_LONGPRESS = -200;

    /**
     * The theme's key text typeface, saved at init so drawCache can switch back from bold.
     */
    private Typeface themeKeyTextStyle;

    public boolean alwaysDrawBold;

    public boolean alwaysDrawUppercase;

    private Drawable glow;
    private int glowDistance;
    public boolean drawGlow;

    /**
     * Kept for reading preferences when pointer trackers are created.
     */
    private Context mContext;

    public KNKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KNKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // StylusInput turns off the vertical correction applied to touch points.
        if (sp.getBoolean("StylusInput", false)) {
            setVerticalCorrection(0);
        }

        mContext = context;
        Resources r = context.getResources();
        
        glow = r.getDrawable(R.drawable.glow);
        // 30 scaled pixels, so the glow grows with density and font scale.
        glowDistance = (int) (30f * r.getDisplayMetrics().scaledDensity);

        themeKeyTextStyle = mKeyTextStyle;
    }

    @Override
    protected PointerTracker createPointerTracker(int id) {
        PointerTracker result = super.createPointerTracker(id);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        final Resources r = mContext.getResources();
        
        // Read once per tracker at creation, falling back to the configured default.
        result.mLongPressKeyTimeout = sp.getInt("LongPressKeyTimeout", r.getInteger(R.integer.config_long_press_key_timeout));

        return result;
    }

    /**
     * Long press types the key's single alternate char, turns the close key
     * into the settings key and reports space long press when the space key
     * is not being dragged to switch language.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {

        boolean result;

        final KNKeyboard keyboard = mKeyboard instanceof KNKeyboard ? (KNKeyboard) mKeyboard : null;

        // Only a single popup char is typed directly; longer popups and modifier keys fall
        // through.
        if (keyboard != null && keyboard.altChars && !key.modifier && key.popupCharacters != null
                && key.popupCharacters.length() == 1) {

            final char label = key.popupCharacters.charAt(0);
            result = invokeOnKey(label, new int[] { label });

        } else {

            final int primaryCode = key.codes[0];
            if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                // A long press on the close key acts as the settings key.
                result = invokeOnKey(KEYCODE_OPTIONS);
            } else {
                // 32 is the space char; the long press is withheld while the space key is being
                // dragged far enough to switch language.
                if (primaryCode == 32
                        && getOnKeyboardActionListener().acceptKey(KEYCODE_SPACE_LONGPRESS)
                        && (keyboard == null || !keyboard.isSwitchingLanguage())) {
                    result = invokeOnKey(KEYCODE_SPACE_LONGPRESS);
                } else {
                    result = super.onLongPress(key);
                }
            }
        }

        return result;
    }

    @Override
    protected Paint drawCache(Canvas canvas) {

        // Set before the superclass draws so this pass uses the chosen style.
        mKeyTextStyle = alwaysDrawBold ? Typeface.DEFAULT_BOLD : themeKeyTextStyle;

        final Paint paint = super.drawCache(canvas);

        final Keyboard.Key key = mInvalidatedKey;

        // The glow is drawn after the keys, over them, and only around the last invalidated key
        // while it is pressed.
        if (drawGlow && key != null && key.pressed) {
            glow.setBounds(key.x - glowDistance, key.y - glowDistance, key.x + key.width
                    + glowDistance, key.y + key.height + glowDistance);
            glow.draw(canvas);
        }

        return paint;
    }

    @Override
    public void invalidateKey(Keyboard.Key key) {
        // Null keys are ignored.
        if (key == null)
            return;

        if (drawGlow) {

            mInvalidatedKey = key;

            // The key's area in view coordinates (padding added), widened by glowDistance on every
            // side so the whole halo is redrawn.
            final Rect dirtyRect = new Rect(key.x + getPaddingLeft() - glowDistance, key.y
                    + getPaddingTop() - glowDistance, key.x + key.width + getPaddingLeft()
                    + glowDistance, key.y + key.height + getPaddingTop() + glowDistance);

            mDirtyRect.union(dirtyRect);
            onBufferDraw();
            invalidate(dirtyRect);

        } else {
            super.invalidateKey(key);
        }
    }

    @Override
    protected CharSequence adjustCase(CharSequence label) {
        // toUpperCase uses the default locale.
        return alwaysDrawUppercase ? label.toString().toUpperCase() : super.adjustCase(label);
    }

    public void setLongPressKeyTimeout(int longPressKeyTimeout) {
        // Only trackers already created change; new ones read the preference in
        // createPointerTracker.
        for (PointerTracker pt : mPointerTrackers) {
            pt.mLongPressKeyTimeout = longPressKeyTimeout;
        }
    }

    public boolean isPhoneKeyboard() {
        return false;
    }

    public void setVerticalCorrection(float value) {
        // With no keyboard set yet, as during init, only the field changes; otherwise the current
        // keyboard is set again.
        if (mVerticalCorrection != value) {
            mVerticalCorrection = value;
            if (mKeyboard != null)
                setKeyboard(mKeyboard);
        }
    }
}
