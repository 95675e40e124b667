package dortazo.ime;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;

import java.util.HashMap;

import dortazo.ime.telrezo.R;

/**
 * Builds the input view and the keyboards for each kind of field, and switches between letters,
 * symbols and shifted symbols. Keyboards are built on first use with the current option fields
 * and kept until reloadKeyboards.
 */
public class KeyboardSwitcher {

    public static final int MODE_TEXT = 1;
    public static final int MODE_SYMBOLS = 2;
    public static final int MODE_PHONE = 3;
    public static final int MODE_URL = 4;
    public static final int MODE_EMAIL = 5;
    public static final int MODE_IM = 6;
    public static final int MODE_WEB = 7;

    public boolean altChars;
    public boolean numbersRow;
    public boolean arrows;
    public boolean showArrowsOnTop;
    public boolean showCloseKey;
    public boolean showSmileKey;
    public float keyHeightScaling = 1.0f;
    public float keyHeightScalingLandscape = 1.0f;

    private final Context mContext;
    private final LatinKeyboardView.OnKeyboardActionListener mListener;
    private KNKeyboardView mInputView;

    /** Built keyboards by layout resource and row mode. */
    private final HashMap<String, KNKeyboard> mKeyboards = new HashMap<String, KNKeyboard>();

    private int mMode = MODE_TEXT;
    private int mImeOptions;
    private boolean mIsSymbols;
    private boolean mIsSymbolsShifted;

    public KeyboardSwitcher(Context context, LatinKeyboardView.OnKeyboardActionListener listener) {
        mContext = context;
        mListener = listener;
    }

    public KNKeyboardView getInputView() {
        return mInputView;
    }

    /**
     * Inflates a new input view and shows the current mode's keyboard in it. A view that replaces
     * an earlier one also takes its place in the input method's window.
     */
    public void recreateInputView() {
        final boolean replacing = mInputView != null;
        if (replacing)
            mInputView.closing();
        mInputView = (KNKeyboardView) LayoutInflater.from(mContext).inflate(R.layout.input_basic, null);
        mInputView.setOnKeyboardActionListener(mListener);
        setKeyboardMode(mMode, mImeOptions);
        if (replacing && mContext instanceof InputMethodService)
            ((InputMethodService) mContext).setInputView(mInputView);
    }

    /** Shows the letters (or symbols for MODE_SYMBOLS) of the mode; imeOptions label the enter key. */
    public void setKeyboardMode(int mode, int imeOptions) {
        mMode = mode;
        mImeOptions = imeOptions;
        mIsSymbols = mode == MODE_SYMBOLS;
        mIsSymbolsShifted = false;
        showKeyboard();
    }

    public int getKeyboardMode() {
        return mMode;
    }

    public boolean isAlphabetMode() {
        return !mIsSymbols && mMode != MODE_PHONE;
    }

    public void toggleSymbols() {
        mIsSymbols = !mIsSymbols;
        mIsSymbolsShifted = false;
        showKeyboard();
    }

    /** Shifts the letters, or switches between symbols and shifted symbols. */
    public void toggleShift() {
        if (mInputView == null)
            return;
        if (isAlphabetMode()) {
            mInputView.setShifted(!mInputView.isShifted());
        } else if (mIsSymbols && mMode != MODE_PHONE) {
            mIsSymbolsShifted = !mIsSymbolsShifted;
            showKeyboard();
        }
    }

    /** Drops the built keyboards and shows the current one rebuilt with the option fields. */
    public void reloadKeyboards() {
        mKeyboards.clear();
        showKeyboard();
    }

    private void showKeyboard() {
        if (mInputView == null)
            return;
        final KNKeyboard keyboard;
        if (mMode == MODE_PHONE) {
            keyboard = getKeyboard(mIsSymbols ? R.xml.kbd_phone_symbols : R.xml.kbd_phone, MODE_PHONE);
        } else if (mIsSymbols) {
            keyboard = getKeyboard(mIsSymbolsShifted ? R.xml.kbd_symbols_shift : R.xml.kbd_symbols, 0);
            keyboard.setShifted(mIsSymbolsShifted);
        } else {
            keyboard = getKeyboard(R.xml.kbd_qwerty, getLetterRowMode());
        }
        setEnterKey(keyboard);
        mInputView.setKeyboard(keyboard);
    }

    private int getLetterRowMode() {
        switch (mMode) {
        case MODE_URL:
            return R.id.mode_url_with_settings_key;
        case MODE_EMAIL:
            return R.id.mode_email_with_settings_key;
        case MODE_IM:
            return R.id.mode_im_with_settings_key;
        case MODE_WEB:
            return R.id.mode_webentry_with_settings_key;
        default:
            return R.id.mode_normal_with_settings_key;
        }
    }

    /**
     * Builds the keyboard with the option fields on first use. The numbers row goes on letter
     * keyboards only; phone keyboards are built with mode MODE_PHONE, which KNKeyboard never
     * gives arrows.
     */
    private KNKeyboard getKeyboard(int xmlLayoutResId, int mode) {
        final String id = xmlLayoutResId + ":" + mode;
        KNKeyboard keyboard = mKeyboards.get(id);
        if (keyboard == null) {
            keyboard = new KNKeyboard(mContext, xmlLayoutResId, mode,
                    numbersRow && xmlLayoutResId == R.xml.kbd_qwerty, arrows, altChars,
                    keyHeightScaling, keyHeightScalingLandscape, showCloseKey, showArrowsOnTop);
            keyboard.smileKey = showSmileKey;
            mKeyboards.put(id, keyboard);
        }
        return keyboard;
    }

    /** Labels the enter key with the field's action (Go, Next, Send, Done), else shows its icon. */
    private void setEnterKey(KNKeyboard keyboard) {
        final Keyboard.Key enterKey = keyboard.findKey('\n');
        if (enterKey == null)
            return;
        if (enterKey.iconPreview == null)
            enterKey.iconPreview = enterKey.icon;
        int labelId = 0;
        if ((mImeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            switch (mImeOptions & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
                labelId = R.string.label_go_key;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                labelId = R.string.label_next_key;
                break;
            case EditorInfo.IME_ACTION_SEND:
                labelId = R.string.label_send_key;
                break;
            case EditorInfo.IME_ACTION_DONE:
                labelId = R.string.label_done_key;
                break;
            default:
                break;
            }
        }
        enterKey.label = labelId != 0 ? mContext.getText(labelId) : null;
        enterKey.icon = labelId != 0 ? null : enterKey.iconPreview;
    }
}
