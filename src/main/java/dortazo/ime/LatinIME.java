package dortazo.ime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dortazo.ime.telrezo.R;

/**
 * The input method service under IME: it owns the soft keyboard (through KeyboardSwitcher), the
 * suggestion strip, the input languages and the key feedback, and types English with word
 * prediction from R.raw.main and the user dictionary while a text field allows it.
 */
public class LatinIME extends InputMethodService implements
        LatinKeyboardView.OnKeyboardActionListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String PREF_VIBRATE_ON = "vibrate_on";
    private static final String PREF_SOUND_ON = "sound_on";
    private static final String PREF_AUTO_CAP = "auto_cap";
    private static final String PREF_SHOW_SUGGESTIONS = "show_suggestions";

    private static final int MSG_SHOW_CANDIDATE_VIEW = 101;
    private static final int MSG_HIDE_CANDIDATE_VIEW = 102;

    /** How many words each dictionary may add to the strip. */
    private static final int MAX_SUGGESTIONS = 10;

    /**
     * Shows (101) or hides (102) the suggestion strip; the strip is shown only while
     * isCandidateStripVisible() allows it.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_CANDIDATE_VIEW:
                showCandidateStrip();
                break;
            case MSG_HIDE_CANDIDATE_VIEW:
                setCandidatesViewShown(false);
                break;
            }
        }
    };

    protected boolean mPasswordText;
    protected LanguageSwitcher mLanguageSwitcher;
    protected KeyboardSwitcher mKeyboardSwitcher;
    /** The field takes predicted words: a text field that is no password, address or filter. */
    protected boolean mPredictionOn;
    protected boolean mShowSuggestions;
    protected CandidateView mCandidateView;
    protected List<CharSequence> mSuggestPuncList;
    protected Resources mResources;
    protected int mOrientation;
    protected boolean mAutoCap;
    protected boolean mVibrateOn;
    protected UserDictionary mUserDictionary;

    private boolean mSoundOn;
    private BinaryDictionary mEnglishDictionary;
    private String mWordSeparators;
    private String mSentenceSeparators;
    /** The English word being typed, shown as composing text in the field. */
    private final StringBuilder mComposing = new StringBuilder();
    private AlertDialog mOptionsDialog;
    private Vibrator mVibrator;
    private AudioManager mAudioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mResources = getResources();
        mOrientation = mResources.getConfiguration().orientation;

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mLanguageSwitcher = new LanguageSwitcher(this);
        mLanguageSwitcher.loadLocales(sp);
        mKeyboardSwitcher = new KeyboardSwitcher(this, this);

        mWordSeparators = mResources.getString(R.string.word_separators);
        mSentenceSeparators = mResources.getString(R.string.sentence_separators);
        final String punctuations = mResources.getString(R.string.suggested_punctuations);
        mSuggestPuncList = new ArrayList<CharSequence>();
        for (int i = 0; i < punctuations.length(); i++) {
            mSuggestPuncList.add(String.valueOf(punctuations.charAt(i)));
        }

        mEnglishDictionary = new BinaryDictionary(this, new int[] { R.raw.main }, 0);
        mUserDictionary = new UserDictionary(this);

        // Settings are read once the input view is made (a subclass is not ready for them yet)
        // and again on each input start.
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        if (conf.orientation != mOrientation) {
            commitTyped(getCurrentInputConnection());
            mOrientation = conf.orientation;
            reloadKeyboards();
        }
        super.onConfigurationChanged(conf);
    }

    /**
     * Settings are read first: the keyboards are built with the options they hold.
     */
    @Override
    public View onCreateInputView() {
        loadSettings();
        mKeyboardSwitcher.recreateInputView();
        return mKeyboardSwitcher.getInputView();
    }

    @Override
    public View onCreateCandidatesView() {
        final View view = getLayoutInflater().inflate(R.layout.candidates, null);
        mCandidateView = (CandidateView) view.findViewById(R.id.candidates);
        mCandidateView.setService(this);
        return view;
    }

    /**
     * Chooses the keyboard for the field's input type: phone keys for phone, number and date
     * fields, the URL and e-mail keyboards for addresses, letters otherwise. Prediction is on in
     * text fields except passwords, addresses, filters and fields that ask for no suggestions.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        final View inputView = mKeyboardSwitcher.getInputView();
        if (inputView == null) {
            return;
        }
        loadSettings();

        mPasswordText = false;
        mPredictionOn = false;
        mComposing.setLength(0);
        int mode = KeyboardSwitcher.MODE_TEXT;
        final int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_CLASS_NUMBER:
        case InputType.TYPE_CLASS_DATETIME:
        case InputType.TYPE_CLASS_PHONE:
            mode = KeyboardSwitcher.MODE_PHONE;
            break;
        case InputType.TYPE_CLASS_TEXT:
            mPredictionOn = true;
            if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                mPasswordText = true;
                mPredictionOn = false;
            } else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                mode = KeyboardSwitcher.MODE_EMAIL;
                mPredictionOn = false;
            } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                mode = KeyboardSwitcher.MODE_URL;
                mPredictionOn = false;
            } else if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                mode = KeyboardSwitcher.MODE_IM;
            } else if (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) {
                mode = KeyboardSwitcher.MODE_WEB;
            } else if (variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                mPredictionOn = false;
            }
            if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                mPredictionOn = false;
            }
            break;
        }
        mKeyboardSwitcher.setKeyboardMode(mode, attribute.imeOptions);

        if (mCandidateView != null) {
            mCandidateView.clear();
        }
        setCandidatesViewShown(isCandidateStripVisible());
        if (isPredictionOn()) {
            setNextSuggestions();
        }
        updateShiftKeyState(attribute);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        mComposing.setLength(0);
        final LatinKeyboardView inputView = mKeyboardSwitcher.getInputView();
        if (inputView != null) {
            inputView.closing();
        }
    }

    /**
     * A cursor moved out of the English word being composed ends that word where it stands.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
            int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        if (mComposing.length() > 0
                && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            mComposing.setLength(0);
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
            setOldSuggestions();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            final LatinKeyboardView inputView = mKeyboardSwitcher.getInputView();
            if (inputView != null && inputView.handleBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the base's preferences and the selected languages.
     */
    protected void loadSettings() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mVibrateOn = sp.getBoolean(PREF_VIBRATE_ON, false);
        mSoundOn = sp.getBoolean(PREF_SOUND_ON, false);
        mAutoCap = sp.getBoolean(PREF_AUTO_CAP, true);
        mShowSuggestions = sp.getBoolean(PREF_SHOW_SUGGESTIONS, true);
        mLanguageSwitcher.loadLocales(sp);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        loadSettings();
    }

    /**
     * Called after the input language has changed: ends the word being typed, stores the choice
     * and names the new language in a toast.
     */
    protected void onInputLanguageChanged() {
        commitTyped(getCurrentInputConnection());
        mLanguageSwitcher.persist();
        if (isPredictionOn()) {
            setNextSuggestions();
        }
        final Locale locale = mLanguageSwitcher.getInputLocale();
        Toast.makeText(this, locale.getDisplayName(locale), Toast.LENGTH_SHORT).show();
    }

    protected void reloadKeyboards() {
        mKeyboardSwitcher.reloadKeyboards();
    }

    // OnKeyboardActionListener

    public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
        switch (primaryCode) {
        case Keyboard.KEYCODE_DELETE:
            handleBackspace();
            break;
        case Keyboard.KEYCODE_SHIFT:
            mKeyboardSwitcher.toggleShift();
            break;
        case Keyboard.KEYCODE_MODE_CHANGE:
            commitTyped(getCurrentInputConnection());
            mKeyboardSwitcher.toggleSymbols();
            if (mKeyboardSwitcher.isAlphabetMode()) {
                updateShiftKeyState(getCurrentInputEditorInfo());
            }
            break;
        case Keyboard.KEYCODE_CANCEL:
            handleClose();
            break;
        case LatinKeyboardView.KEYCODE_OPTIONS:
            onOptionKeyPressed();
            break;
        case LatinKeyboardView.KEYCODE_NEXT_LANGUAGE:
            mLanguageSwitcher.next();
            onInputLanguageChanged();
            break;
        case LatinKeyboardView.KEYCODE_PREV_LANGUAGE:
            mLanguageSwitcher.prev();
            onInputLanguageChanged();
            break;
        default:
            if (primaryCode > 0) {
                if (isWordSeparator(primaryCode)) {
                    handleSeparator(primaryCode);
                } else {
                    handleCharacter(primaryCode, keyCodes);
                }
            }
        }
    }

    public void onText(CharSequence text) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ic.beginBatchEdit();
        commitTyped(ic);
        ic.commitText(text, 1);
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    public void onPress(int primaryCode) {
        vibrate();
        playKeyClick(primaryCode);
    }

    public void onRelease(int primaryCode) {
    }

    public boolean acceptKey(int primaryCode) {
        return true;
    }

    // Typing

    /**
     * Deletes the last letter of the English word being typed, or sends a delete key.
     */
    protected void handleBackspace() {
        final InputConnection ic = getCurrentInputConnection();
        if (mComposing.length() > 0) {
            mComposing.setLength(mComposing.length() - 1);
            if (ic != null) {
                ic.setComposingText(mComposing, 1);
            }
            updateSuggestions();
        } else {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    /**
     * Ends the word being typed and types the separator. With prediction on, two spaces after a
     * word become ". " and the strip offers punctuation.
     */
    protected void handleSeparator(int primaryCode) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.beginBatchEdit();
        }
        commitTyped(ic);
        sendKeyChar((char) primaryCode);
        if (ic != null) {
            ic.endBatchEdit();
        }
        if (primaryCode == ' ' && isPredictionOn()) {
            doubleSpace();
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
        if (isPredictionOn()) {
            setNextSuggestions();
        }
    }

    /**
     * Types a character, upper case while shifted. With prediction on, letters add to the
     * composing word and refresh the strip; anything else is committed.
     */
    protected void handleCharacter(int primaryCode, int[] keyCodes) {
        final LatinKeyboardView inputView = mKeyboardSwitcher.getInputView();
        if (inputView != null && inputView.isShifted()) {
            primaryCode = Character.toUpperCase(primaryCode);
        }
        final InputConnection ic = getCurrentInputConnection();
        if (isPredictionOn() && (Character.isLetter(primaryCode)
                || (primaryCode == '\'' && mComposing.length() > 0))) {
            mComposing.append((char) primaryCode);
            if (ic != null) {
                ic.setComposingText(mComposing, 1);
            }
            updateSuggestions();
        } else if (ic != null) {
            ic.beginBatchEdit();
            commitTyped(ic);
            ic.commitText(String.valueOf((char) primaryCode), 1);
            ic.endBatchEdit();
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    private void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        final LatinKeyboardView inputView = mKeyboardSwitcher.getInputView();
        if (inputView != null) {
            inputView.closing();
        }
    }

    /**
     * Commits the English word being typed as it stands.
     */
    protected void commitTyped(InputConnection ic) {
        if (mComposing.length() > 0) {
            if (ic != null) {
                ic.commitText(mComposing, 1);
            }
            mComposing.setLength(0);
        }
    }

    /**
     * Turns "word␣␣" before the cursor into "word.␣". Called right after a space was typed.
     */
    protected void doubleSpace() {
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        final CharSequence lastThree = ic.getTextBeforeCursor(3, 0);
        if (lastThree != null && lastThree.length() == 3
                && Character.isLetterOrDigit(lastThree.charAt(0))
                && lastThree.charAt(1) == ' ' && lastThree.charAt(2) == ' ') {
            ic.beginBatchEdit();
            ic.deleteSurroundingText(2, 0);
            ic.commitText(". ", 1);
            ic.endBatchEdit();
            updateShiftKeyState(getCurrentInputEditorInfo());
        }
    }

    /**
     * Shifts the letter keyboard when auto caps is on and the field wants a capital at the
     * cursor (e.g. after the end of a sentence), and unshifts it otherwise.
     */
    protected void updateShiftKeyState(EditorInfo attr) {
        final InputConnection ic = getCurrentInputConnection();
        final LatinKeyboardView inputView = mKeyboardSwitcher.getInputView();
        if (attr != null && ic != null && inputView != null
                && mKeyboardSwitcher.isAlphabetMode()) {
            int caps = 0;
            if (mAutoCap && attr.inputType != InputType.TYPE_NULL) {
                caps = ic.getCursorCapsMode(attr.inputType);
            }
            inputView.setShifted(caps != 0);
        }
    }

    protected boolean isWordSeparator(int code) {
        return mWordSeparators.indexOf((char) code) >= 0;
    }

    protected boolean isPredictionOn() {
        return mPredictionOn;
    }

    protected boolean isCandidateStripVisible() {
        return isPredictionOn() && mShowSuggestions;
    }

    // Suggestion strip

    private void showCandidateStrip() {
        if (isCandidateStripVisible()) {
            setCandidatesViewShown(true);
        }
    }

    /**
     * Offers the typed English word followed by the words of R.raw.main and of the user
     * dictionary that start with it; with no word typed, the punctuation list.
     */
    protected void updateSuggestions() {
        if (mCandidateView == null || !isPredictionOn()) {
            return;
        }
        if (mComposing.length() == 0) {
            setNextSuggestions();
            return;
        }
        final String typed = mComposing.toString();
        final List<CharSequence> words = new ArrayList<CharSequence>();
        words.add(typed);
        addWords(words, mEnglishDictionary.getWords(typed, MAX_SUGGESTIONS), typed);
        addWords(words, mUserDictionary.getWords(typed, MAX_SUGGESTIONS), typed);
        showSuggestions(words, typed, mEnglishDictionary.isValidWord(typed), words.size() > 1);
        showCandidateStrip();
    }

    /**
     * Adds the words not offered yet, each starting with the typed word's first letter as typed
     * (so "Th" offers "The").
     */
    private static void addWords(List<CharSequence> words, List<String> found, String typed) {
        if (found == null) {
            return;
        }
        for (String word : found) {
            if (word.length() == 0) {
                continue;
            }
            if (Character.isUpperCase(typed.charAt(0))) {
                word = Character.toUpperCase(word.charAt(0)) + word.substring(1);
            }
            if (!words.contains(word)) {
                words.add(word);
            }
        }
    }

    /**
     * Puts the words in the strip; typedWord is the word they complete (null if none).
     */
    protected void showSuggestions(List<? extends CharSequence> suggestions,
            CharSequence typedWord, boolean typedWordValid, boolean haveMinimalSuggestion) {
        if (mCandidateView != null) {
            mCandidateView.setSuggestions(new ArrayList<CharSequence>(suggestions), false,
                    typedWordValid, haveMinimalSuggestion);
        }
    }

    /**
     * Shows the punctuation list, offered once no word is being typed.
     */
    protected void setNextSuggestions() {
        showSuggestions(mSuggestPuncList, null, false, false);
    }

    /**
     * Gives the strip back its state from before the word that was just left unfinished.
     */
    protected void setOldSuggestions() {
        if (isPredictionOn()) {
            setNextSuggestions();
        }
    }

    /**
     * Commits the word tapped in the strip. A tapped punctuation mark that ends a sentence or
     * clause takes the place of a space just before the cursor and brings its own: "hi " and "."
     * give "hi. ".
     */
    public void pickSuggestionManually(int index, CharSequence suggestion) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ic.beginBatchEdit();
        if (mComposing.length() == 0 && mSuggestPuncList.contains(suggestion)) {
            final CharSequence before = ic.getTextBeforeCursor(1, 0);
            if (mSentenceSeparators.contains(suggestion) && before != null
                    && before.length() == 1 && before.charAt(0) == ' ') {
                ic.deleteSurroundingText(1, 0);
                ic.commitText(suggestion + " ", 1);
            } else {
                ic.commitText(suggestion, 1);
            }
        } else {
            ic.commitText(suggestion, 1);
            mComposing.setLength(0);
            if (isPredictionOn()) {
                setNextSuggestions();
            }
        }
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

    // Settings and options

    protected void launchSettings() {
        launchSettings(LatinIMESettings.class);
    }

    protected void launchSettings(Class<? extends Activity> settingsClass) {
        handleClose();
        final Intent intent = new Intent();
        intent.setClass(this, settingsClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void onOptionKeyPressed() {
        if (!isShowingOptionDialog()) {
            showOptionsMenu();
        }
    }

    protected boolean isShowingOptionDialog() {
        return mOptionsDialog != null && mOptionsDialog.isShowing();
    }

    /**
     * Shows the options dialog over the keyboard, attached to the keyboard's window.
     */
    protected void showOptionsMenu() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.ic_dialog_keyboard);
        builder.setTitle(mResources.getString(R.string.english_ime_input_options));
        prepareOptionsDialog(builder);
        mOptionsDialog = builder.create();
        final Window window = mOptionsDialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = mKeyboardSwitcher.getInputView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mOptionsDialog.show();
    }

    /**
     * Adds the button that opens the settings screen. Subclasses add their own content first.
     */
    protected void prepareOptionsDialog(AlertDialog.Builder builder) {
        builder.setPositiveButton(R.string.english_ime_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        launchSettings();
                    }
                });
    }

    // Key feedback

    /**
     * Vibrates for R.integer.vibrate_duration_ms when vibration is on.
     */
    protected void vibrate() {
        if (!mVibrateOn) {
            return;
        }
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(mResources.getInteger(R.integer.vibrate_duration_ms));
    }

    /**
     * The key click volume; -1 plays it at the music volume.
     */
    protected float getKeyClickVolume() {
        return -1.0f;
    }

    private void playKeyClick(int primaryCode) {
        if (!mSoundOn) {
            return;
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // The phone's silent and vibrate modes silence the clicks too.
        if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        int sound;
        switch (primaryCode) {
        case Keyboard.KEYCODE_DELETE:
            sound = AudioManager.FX_KEYPRESS_DELETE;
            break;
        case '\n':
            sound = AudioManager.FX_KEYPRESS_RETURN;
            break;
        case ' ':
            sound = AudioManager.FX_KEYPRESS_SPACEBAR;
            break;
        default:
            sound = AudioManager.FX_KEYPRESS_STANDARD;
            break;
        }
        mAudioManager.playSoundEffect(sound, getKeyClickVolume());
    }
}
