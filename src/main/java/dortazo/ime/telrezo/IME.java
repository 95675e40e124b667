/*
 * Runs an Android soft keyboard that sends soft-key and hardware key presses through a Vietnamese
 * composition engine before the Latin keyboard base class sees them. Each key becomes a key-down
 * event that the engine can cancel; the engine writes its output back through Send, which replaces
 * text before the cursor. Modifier presses build a sequence that the next key, or a one-second
 * timer, checks against the registered hot keys; one of them toggles Vietnamese typing.
 * Preferences set the key map, code map, macros, hot keys and keyboard layout, and
 * onSharedPreferenceChanged sends each changed key to the matching refresh. The vietnamese flag
 * decides whether prediction, backspace, selection checks and suggestions take the Vietnamese path
 * or the base class path.
 */
package dortazo.ime.telrezo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import telrezo.core.CodeMapUtils;
import telrezo.core.CompoundWordDictionaryManager;
import telrezo.core.InputProcessor;
import telrezo.core.KeyFunction;
import telrezo.core.Macro;
import telrezo.core.TV;
import telrezo.core.Word;
import telrezo.platform.HotKeyAction;
import telrezo.platform.HotKeysPressedEventArgs;
import telrezo.platform.IBeepService;
import telrezo.platform.IHotKey;
import telrezo.platform.ISuggestionService;
import telrezo.platform.ISuggestionViewModel;
import telrezo.platform.ISystemInputService;
import telrezo.platform.InputMethodService;
import telrezo.platform.Key;
import telrezo.platform.KeyCodes;
import telrezo.platform.KeyEventArgs;
import telrezo.platform.MouseEventArgs;
import telrezo.platform.SuggestionItemSelectedEventArgs;
import telrezo.platform.SuggestionService;
import telrezo.platform.UsedKeywordsSerializer;
import telrezo.platform.UserDataService;
import telrezo.utils.CodeMapStorageUtils;
import telrezo.utils.KeyMapUtils;
import telrezo.utils.SyllableComposerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import dortazo.Event;
import dortazo.EventArgs;
import dortazo.IFunction;
import dortazo.ime.BinaryDictionary;
import dortazo.ime.KNKeyboard;
import dortazo.ime.KNKeyboardView;
import dortazo.ime.KeyCode;
import dortazo.ime.LatinIME;

public class IME extends LatinIME implements ISystemInputService, IBeepService {
	private static final String PREF_ENABLED = "Enabled";
	private static final String PREF_ALT_CHARS = "AltChars";
	private static final String PREF_NUMBERS_ROW = "NumbersRow";
	private static final String PREF_ARROWS = "Arrows";
	private static final String PREF_ALWAYS_DRAW_BOLD = "AlwaysDrawBold";
	private static final String PREF_ALWAYS_DRAW_UPPERCASE = "AlwaysDrawUppercase";
	private static final String PREF_MACROS = "Macros";
	private static final String PREF_DRAW_GLOW = "DrawGlow";
	private static final String PREF_SWITCH_HOT_KEY_NOTIFICATION = "SwitchHotKeyNotification";
	private static final String PREF_USE_LONG_PRESS = "UseLongPress";
	private static final String PREF_SWITCH_HOT_KEY_NOTIFICATION_FIRST_TIME = "SwitchHotKeyNotificationFirstTime";
	private static final String PREF_SHOW_ARROWS_ON_TOP = "ShowArrowsOnTop";
	private static final String PREF_SHOW_CLOSE_KEY = "ShowCloseKey";
	private static final String PREF_SHOW_SMILE_KEY = "ShowSmileKey";
	private static final String PREF_PREVENT_FULL_SCREEN = "PreventFullScreen";
	/**
	 * Code-map name that the options dialog toggle writes and checks; any other stored CodeMap
	 * value shows the toggle unchecked.
	 */
	private static final String VIQR = "VIQR";

	/**
	 * Message codes SuggestionViewModel posts to mHandler for Show and Hide.
	 */
	private static final int MSG_SHOW_CANDIDATE_VIEW = 101;
	private static final int MSG_HIDE_CANDIDATE_VIEW = 102;

	/**
	 * One id is shared by cancel and notify, so each refresh replaces the single status icon
	 * rather than adding another.
	 */
	private static final int NOTIFICATION_STATUS_ICON = 1;
    private static final int NOTIFICATION_SWITCH_HOT_KEY = 2;
    /**
     * Non-null only while the status icon preference is on; refreshStatusIcon creates it on first
     * use and nulls it when the preference is turned off, which makes the next enable post again.
     */
    private NotificationManager mNotificationManager;
    
    /**
     * Milliseconds between a key's down time and its event time; a longer hold in long-press mode
     * yields the Alt character.
     */
    private static final int LONG_PRESS = 250;
	/**
	 * Each press of Shift or Alt advances its state modulo 3: None, then Single (cleared after one
	 * character), then Sticky (kept until pressed again), then back to None.
	 */
	private static final int ModifierState_None = 0;
	private static final int ModifierState_Single = 1;
	private static final int ModifierState_Sticky = 2;

    /**
     * Loaded from a raw resource; used here for next-letter prediction and also passed to the
     * SuggestionService.
     */
    private BinaryDictionary vnDictionary;
    
	private SharedPreferences sp;
	private SequenceHotKey switchHotKey;
	private InputMethodService inputMethodService;

	/**
	 * Mirrors the last value given to setEnabled.
	 */
	private boolean vietnamese;
	/**
	 * State the posted icon currently shows; compared with the new state to decide whether to post
	 * again.
	 */
	private boolean vietnameseNotification = false;
	private int shiftState = ModifierState_None;
	private int altState = ModifierState_None;
	/**
	 * Modifier key codes pressed since the last sequence check, in press order;
	 * CheckSequenceHotKeys and setEnabled empty it.
	 */
	private final ArrayList<Integer> modifierSequence = new ArrayList<Integer>();
	/**
	 * Null when no sequence check is pending.
	 */
	private Timer sequenceHotKeysTimer;

    private boolean moveCursorWithVolumeKeys;
	private boolean useLongPress;
	/**
	 * Key map name from preferences; getNextLetters also tests it for the "Telex" prefix.
	 */
	private String activeKeyMap;
	/**
	 * True while this class commits or deletes text itself, so onUpdateSelection does not take its
	 * own edits for a cursor move and reset the engine.
	 */
	private boolean suspendCheckSelection;
	
	/**
	 * Choice 0 to 3 read by isActiveChoice: 0 never, 1 portrait, 2 landscape, 3 always; any other
	 * value acts as never.
	 */
	private int resizePreferredKeys = 0; 
	private boolean honorPreferredKeys;
	/**
	 * Indexed by character code; 123 slots reach 'z' (122), so only ASCII letters can be marked.
	 */
	private int[] nextLettersFrequencies = new int[123];
	
	private Vibrator mVibrator;
	private int vibrateDuration;
	private float soundVolume;

	/**
	 * Events the engine subscribes to through the getters below; only keyDownEvent and
	 * hotKeysPressedEvent are raised in this class, and their cancel flag decides whether the base
	 * class still handles the key.
	 */
	private final Event<KeyEventArgs> keyDownEvent = new Event<KeyEventArgs>();
	private final Event<KeyEventArgs> keyUpEvent = new Event<KeyEventArgs>();
	private final Event<MouseEventArgs> mouseDownEvent = new Event<MouseEventArgs>();
	private final Event<MouseEventArgs> mouseUpEvent = new Event<MouseEventArgs>();
	private final Event<MouseEventArgs> mouseWheelEvent = new Event<MouseEventArgs>();
	private final Event<EventArgs> inputContextChangedEvent = new Event<EventArgs>();
	private final Event<HotKeysPressedEventArgs> hotKeysPressedEvent = new Event<HotKeysPressedEventArgs>();
	/**
	 * Filled by RegisterHotKeys; CheckSequenceHotKeys matches against it with
	 * SequenceHotKey.equals.
	 */
	private final ArrayList<IHotKey> hotKeys = new ArrayList<IHotKey>();
	/**
	 * Shared with SuggestionViewModel; raised with the picked index when a Vietnamese suggestion
	 * is chosen.
	 */
	private final Event<SuggestionItemSelectedEventArgs> itemSelectedEvent = new Event<SuggestionItemSelectedEventArgs>();

	/**
	 * Builds the engine graph so that one CompoundWordDictionaryManager serves both the input
	 * processor and the suggestion service, then registers the switch hot key. sp must be set
	 * before refreshVietnameseState at the end, which reads the Enabled preference.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		vnDictionary = new BinaryDictionary(this, new int[]{R.raw.vn},
				1);
		sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		CompoundWordDictionaryManager compoundWordDictionaryManager = new CompoundWordDictionaryManager(
				new CompoundWordDictionaryProvider(this));
		InputProcessor inputProcessor = new InputProcessor(
				compoundWordDictionaryManager,
				SyllableComposerUtils.GetDefault(), null,
				new NullClipboardService());

		// This class is passed in twice, as the system input service and as the beep service.
		inputMethodService = new InputMethodService(inputProcessor, this,
				new StandardHotKeysFactory(),
				new SuggestionService(compoundWordDictionaryManager,vnDictionary,this,
						new SuggestionViewModel(),
						new UsedKeywordsSerializer(new UserDataService()),
						new StandardHotKeysFactory()), this);

		HotKeyAction switchHotKeyAction = new HotKeyAction();
		// The default switch hot key is KEYCODE_UNKNOWN after Shift pressed three times in a row.
		// Because the sequence timer fires CheckSequenceHotKeys(KEYCODE_UNKNOWN), this key matches
		// when Shift is pressed three times and then left alone. The preference "SwitchHotKey" can
		// replace it in loadHotKey.
		switchHotKey = new SequenceHotKey(KeyEvent.KEYCODE_UNKNOWN, KeyEvent.KEYCODE_SHIFT_LEFT,
				KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT);
		switchHotKeyAction.setHotKey(switchHotKey);
		// The action may run on the sequence timer thread, so the toggle, which shows a toast and
		// touches the notification, is posted to mHandler.
		switchHotKeyAction.setAction(new IFunction<Boolean>() {
			public Boolean invoke() {
				IME.this.mHandler.post(new Runnable() {
					public void run() {
						toogleVietnameseState();
					}
				});
				return true;
			}
			
		});

		inputMethodService.AddHotKeyAction(switchHotKeyAction);

		refreshVietnameseState();
	}
	
	/**
	 * Shows or removes the status-bar icon following "ShowStatusIcon". The first call after the
	 * manager is created always posts; later calls post only when the state changed, found by XOR:
	 * an icon showing enabled (true) with the state now false gives true ^ false = true, so the
	 * grey icon replaces it, while true ^ true = false leaves it alone.
	 */
	private void refreshStatusIcon() {
		final SharedPreferences sp = this.sp;
		if (sp.getBoolean("ShowStatusIcon", false)) {
			boolean notify = false;
			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				vietnameseNotification = isVietnamese();
				notify = true;
			} else {
				boolean isVietnameseNow = isVietnamese();
				notify = vietnameseNotification ^ isVietnameseNow;
				vietnameseNotification = isVietnameseNow;
			}

			if (notify) {
				mNotificationManager.cancel(NOTIFICATION_STATUS_ICON);
				// The coloured icon means Vietnamese typing is on and the grey one means it is
				// off; tapping the notification opens IMESettings.
				int iconId = (vietnameseNotification ? R.drawable.v
						: R.drawable.v_grey);
				CharSequence tickerText = "TelreZo";
				Notification notification = new Notification(iconId, tickerText,
						System.currentTimeMillis());
				Context context = getApplicationContext();
				CharSequence contentTitle = "TelreZo";
				CharSequence contentText = "Bấm để vào Settings";
				Intent notificationIntent = new Intent(IME.this,
						IMESettings.class);
				PendingIntent contentIntent = PendingIntent.getActivity(
						IME.this, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
				mNotificationManager.notify(NOTIFICATION_STATUS_ICON,
						notification);
			}
		} else if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFICATION_STATUS_ICON);
			mNotificationManager = null;
		}
	}

	/**
	 * The password flag is reset for each new field; password and visible-password fields make
	 * isVietnamese false, so the engine is off there. All non-touch settings are then read again.
	 */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);

		mPasswordText = false;
		int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
		if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
				|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			mPasswordText = true;
		}

		loadNonTouchScreenSettings();
	}

	/**
	 * Pushes preferences into the engine each time input starts. The key map and code map are set
	 * before the processor flags, the Vietnamese state is refreshed after them, and hot keys are
	 * loaded last. Macro expansion in the processor is always switched on.
	 */
	private void loadNonTouchScreenSettings() {
		final SharedPreferences sp = this.sp;

		moveCursorWithVolumeKeys = sp.getBoolean("MoveCursorWithVolumeKeys",
				false);
		useLongPress = sp.getBoolean(PREF_USE_LONG_PRESS, false);

		refreshKeyMap();
		refreshCodeMap();

		InputProcessor inputProcessor = inputMethodService.getInputProcessor();

		inputProcessor.setIsInitialSyllableMacroEnabled(sp.getBoolean(
				"IsInitialSyllableMacroEnabled", false));
		inputProcessor.setIsFinalSyllableMacroEnabled(sp.getBoolean(
				"IsFinalSyllableMacroEnabled", false));
		inputProcessor.setTuThemDauSac(sp.getBoolean("TuThemDauSac", false));
		inputProcessor.setIsMacroEnabled(true);
		inputMethodService.setIsMacroEnabledWhenDisabled(sp.getBoolean(
				"IsMacroEnabledWhenDisabled", false));
		inputProcessor.IgnoreMacroCase = sp.getBoolean("IgnoreMacroCase", true);
		inputProcessor.setUseLessCommonInitialSyllables(sp.getBoolean(
				"UseLessCommonInitialSyllables", true));
		inputProcessor.setUseAlternativeTonePlacing(sp.getBoolean(
				"UseAlternativeTonePlacing", false));
		inputProcessor.setRestoreMisspelledWord(sp.getBoolean(
				"RestoreMisspelledWord", true));
		inputProcessor.setAllowContinuousWords(sp.getBoolean(
				"AllowContinuousWords", false));
		refreshCustomMiddleFinalSyllables();

		refreshMacros();
		refreshVietnameseState();
		refreshStatusIcon();
		loadHotKey(switchHotKey, "SwitchHotKey");
		// The casts require the service's delete-word and undo hot keys to be SequenceHotKey
		// instances; any other type throws ClassCastException here.
		loadHotKey((SequenceHotKey) inputMethodService.getDeleteWordHotKey(),
				"DeleteWordHotKey");
		loadHotKey((SequenceHotKey) inputMethodService.getUndoHotKey(),
				"UndoHotKey");
	}

	/**
	 * Copies the parsed fields into the existing object instead of swapping references, so an
	 * object already held elsewhere (switchHotKey inside its HotKeyAction) picks up the new keys.
	 * A missing preference leaves the current keys unchanged.
	 */
	private void loadHotKey(SequenceHotKey hotKey, String name) {
		String s = sp.getString(name, null);
		if (s != null) {
			SequenceHotKey parsedHotKey = SequenceHotKeyFormatter.parse(s);
			hotKey.Key = parsedHotKey.Key;
			hotKey.ModifierSequence = parsedHotKey.ModifierSequence;
		}
	}

	@Override
	protected void loadSettings() {
		super.loadSettings();

		final SharedPreferences sp = this.sp;
		vibrateDuration = sp.getInt("VibrateDuration", mResources
				.getInteger(R.integer.vibrate_duration_ms));

		// Stored in tenths: 7 gives 0.7; 0 makes getKeyClickVolume fall back to the base class
		// volume.
		soundVolume = sp.getInt("SoundVolume", 0) / 10f;
		refreshSuggestion();
		refreshKeyboardSettings(sp);
		
		// Stored as a string; a missing value means 0 (never resize), and a non-numeric value
		// makes parseInt throw NumberFormatException.
		String s = sp.getString("ResizePreferredKeys", null);
				
		if(s == null) {
			resizePreferredKeys = 0;
		} else {
			resizePreferredKeys = Integer.parseInt(s);
		}
		honorPreferredKeys = sp.getBoolean("HonorPreferredKeys", false);
	}

	private void refreshCustomMiddleFinalSyllables() {
		inputMethodService.getInputProcessor().getSyllableComposer()
				.SetMiddleFinalSyllables(
						sp.getString("CustomMiddleFinalSyllables", ""));
	}

	/**
	 * The suggestion service can be null, in which case the base class suggestion setting has no
	 * engine to reach.
	 */
	private void refreshSuggestion() {
		ISuggestionService suggestionService = inputMethodService
				.getSuggestionService();
		if (suggestionService != null)
			suggestionService.setIsSuggestionEnabled(mShowSuggestions);
	}

	/**
	 * Reads one macro per line as "abbreviation=expansion", split at the first '='. The '=' must
	 * be neither first nor last, so "=x", "ab=" and lines without '=' are skipped, while "a=b=c"
	 * gives key "a" and value "b=c". An empty preference installs an empty array and clears all
	 * macros.
	 */
	private void refreshMacros() {
		String BangGoTat = sp.getString(PREF_MACROS, "");
		if (BangGoTat.length() > 0) {
			ArrayList<Macro> macros = new ArrayList<Macro>();
			String[] lines = BangGoTat.split("\n");
			for (String line : lines) {
				int i = line.indexOf('=');
				if (i > 0 && i < line.length() - 1) {
					macros.add(new Macro(line.substring(0, i), line
							.substring(i + 1)));
				}
			}

			inputMethodService.getInputProcessor().setMacros(
					macros.toArray(new Macro[macros.size()]));
		} else
			inputMethodService.getInputProcessor().setMacros(new Macro[] {});
	}

	private void refreshKeyMap() {
		// "Telex 2" is used when no key map has been chosen.
		activeKeyMap = sp.getString("KeyMap", "Telex 2");
		HashMap<Character, KeyFunction> keyMap = KeyMapUtils
				.CreateKeyMapStorage(null).GetKeyMap(activeKeyMap);
		inputMethodService.getInputProcessor().setKeyMap(keyMap);
	}

	/**
	 * Installs the output encoding, then raises inputContextChanged so the engine's subscribers
	 * learn that the output encoding changed.
	 */
	private void refreshCodeMap() {
		HashMap<Character, String> codeMap = CodeMapStorageUtils
				.CreateCodeMapStorage(null).GetCodeMap(
						sp.getString("CodeMap", "Unicode"));
		inputMethodService.setCodeMap(codeMap);

		raiseInputContextChanged();
	}

	/**
	 * Choosing a language writes Enabled=true, so a Vietnamese layout picked after the hot key
	 * switched typing off starts enabled again.
	 */
	@Override
	protected void onInputLanguageChanged() {
		super.onInputLanguageChanged();
		sp.edit().putBoolean(PREF_ENABLED, true).commit();
		refreshVietnameseState();
	}
	
	private void refreshVietnameseState() {
		setEnabled(isVietnamese());
	}

	/**
	 * All three must hold: the current language is the Vietnamese one, the field is not a
	 * password, and Enabled (default true) is set.
	 */
	private boolean isVietnamese() {
		return isVietnameseInput() && !mPasswordText
				&& sp.getBoolean(PREF_ENABLED, true);
	}

	private boolean isVietnameseInput() {
		return mLanguageSwitcher.getInputLanguage().equals(
				getString(R.string.vi_vn));
	}

	@Override
	public boolean acceptKey(int primaryCode) {
		switch (primaryCode) {
		case KNKeyboardView.KEYCODE_SPACE_LONGPRESS: // language switch key
			return mLanguageSwitcher.getLocaleCount() > 2;
		default:
			return true;
		}
	}

	/**
	 * Arrow keys become DPAD events and return at once. Shift is recorded in the modifier sequence
	 * and then falls through, so the base class still toggles the keyboard shift. Other positive
	 * codes become a character, upper-cased when the keyboard is shifted and it is not a digit,
	 * and go to ProcessKeyDown with KEYCODE_SPACE for ' ' and 0 for anything else; if the engine
	 * cancels, the base class never sees the key.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes, int x, int y) {
		switch (primaryCode) {
		case KNKeyboardView.KEYCODE_SPACE_LONGPRESS: // language switch key
			showLanguageMenu();
			return;
		case KeyCode.ARROW_LEFT: // arrow left key
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
			return;
		case KeyCode.ARROW_RIGHT: // arrow right key
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
			return;
		case KeyCode.ARROW_UP: // arrow up key
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
			return;
		case KeyCode.ARROW_DOWN: // arrow down key
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
			return;
		case Keyboard.KEYCODE_SHIFT: // shift key
			OnControlKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT);
			break;
		default:
			if (primaryCode > 0) {
				char c = (char) primaryCode;

				if (!Character.isDigit(c)
						&& mKeyboardSwitcher.getInputView().isShifted()) {
					c = Character.toUpperCase(c);
				}

				int keyCode;
				if (primaryCode == ' ') {
					keyCode = KeyEvent.KEYCODE_SPACE;
				} else {
					keyCode = 0;
				}

				boolean cancel = ProcessKeyDown(keyCode, c);
				
				updatePreferredLetters();

				if (cancel) {
					return;
				}
			}
			// Enter in an SMS send field is committed directly instead of going through
			// super.onKey.
			if (primaryCode == '\n' && isSmsComposing()) {
				// send event immediately
				commitCharacter((char) primaryCode);
				return;
			}
		}

		super.onKey(primaryCode, keyCodes, x, y);

		// After space, Vietnamese mode (or any mode with prediction off) runs doubleSpace, and
		// Vietnamese mode loads next-word suggestions once the engine holds no composing word.
		if (primaryCode == ' ') {
			if (vietnamese || !super.isPredictionOn()) {
				doubleSpace();
			}
			if (vietnamese
					&& inputMethodService.getInputProcessor()
							.GetComposingWord() == null) {
				setNextSuggestions();
			}
		}

	}

	@Override
	protected boolean isCandidateStripVisible() {
		// Override super to prevent prediction when vietnamese is in edit mode
		return vietnamese ? (mPredictionOn && mShowSuggestions)
				: super.isCandidateStripVisible();
	}

	@Override
	protected boolean isPredictionOn() {
		// Override super to prevent prediction when vietnamese is in edit mode
		return !vietnamese && super.isPredictionOn();
	}

	/**
	 * In Vietnamese mode the engine sees backspace only when the selection is collapsed (start
	 * equals end); with a range selected, no extracted text, or a failed read, the base class
	 * deletes normally.
	 */
	@Override
	protected void handleBackspace() {
		if (vietnamese) {
			InputConnection ic = getCurrentInputConnection();

			if (ic != null) {
				ExtractedText extractedText = null;
				try {
					extractedText = ic.getExtractedText(
							new ExtractedTextRequest(), 0);
				} catch (Exception e) {
					// WE HAVE NO ACCESS TO EDIT TEXT
				}

				if (extractedText != null
						&& extractedText.selectionEnd == extractedText.selectionStart) {
					boolean cancel = ProcessKeyDown(KeyEvent.KEYCODE_DEL,
							(char) 0);
					updatePreferredLetters();

					if (cancel) {
						return;
					}
				}
			}
		}

		super.handleBackspace();
	}

	/**
	 * Own edits run with suspendCheckSelection set, so the selection update they cause does not
	 * reach checkSelection.
	 */
	@Override
	protected void handleSeparator(int primaryCode) {
		suspendCheckSelection = true;
		super.handleSeparator(primaryCode);
		suspendCheckSelection = false;
	}

	@Override
	protected void handleCharacter(int primaryCode, int[] keyCodes) {
		suspendCheckSelection = true;
		// With no input view, the character is committed directly instead of through the base
		// class.
		if (mKeyboardSwitcher.getInputView() == null)
			commitCharacter((char) primaryCode);
		else
			super.handleCharacter(primaryCode, keyCodes);
		suspendCheckSelection = false;
	}

	private AlertDialog mLanguageDialog;

	/**
	 * The dialog uses the input view's window token as an attached dialog; the input view must
	 * exist, or getWindowToken throws NullPointerException. A pick sets the language, then
	 * onInputLanguageChanged writes Enabled=true.
	 */
	private void showLanguageMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setTitle(mResources
						.getString(R.string.language_selection_title));
		builder.setCancelable(true);
		builder.setIcon(R.drawable.ic_dialog_keyboard);
		builder.setNegativeButton(android.R.string.cancel, null);
		Locale[] locales = mLanguageSwitcher.getLocales();
		int localeCount = mLanguageSwitcher.getLocaleCount();
		String[] languages = new String[localeCount];
		for (int i = 0; i < localeCount; ++i) {
			languages[i] = locales[i].getDisplayName(locales[i]);
		}
		builder.setItems(languages, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int position) {
				di.dismiss();

				mLanguageSwitcher.setInputLanguage(position);

				refreshVietnameseState();
				onInputLanguageChanged();
			}
		});

		mLanguageDialog = builder.create();
		Window window = mLanguageDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.token = mKeyboardSwitcher.getInputView().getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		mLanguageDialog.show();
	}

	/**
	 * When the option is set and the keyboard is shown, volume down and up move the cursor left
	 * and right and are consumed. In long-press mode a printable non-space key is swallowed on
	 * down and handled on up, where its hold time is known. Otherwise processHardKey runs, and a
	 * false result passes the key to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (moveCursorWithVolumeKeys && isInputViewShown()
				&& keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
			return true;
		} else if (moveCursorWithVolumeKeys && isInputViewShown()
				&& keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
			return true;
		}

		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return super.onKeyDown(keyCode, event);
		}

		if (useLongPress && !KeyEvent.isModifierKey(keyCode)) {
			char c = (char) event.getUnicodeChar();
			if (c != '\0' && c != ' ')
				return true;
		}

		return processHardKey(keyCode, event, false)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return super.onKeyUp(keyCode, event);
		}

		// Only printable non-space keys reach processHardKey here with longPress true; everything
		// else goes to the base class.
		if (useLongPress && !KeyEvent.isModifierKey(keyCode)) {
			char c = (char) event.getUnicodeChar();
			if (c != '\0' && c != ' ')
				if (processHardKey(keyCode, event, true))
					return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Shift and Alt only advance their state (0, 1, 2, 0) and go to ProcessKeyDown with character
	 * 0, which adds them to the modifier sequence. Other keys take their character from the
	 * modifier states, or from the Alt layer after a long hold: down at 1000 ms and up at 1300 ms
	 * gives 300 > 250, so the Alt character; 200 ms gives the normal one. Single-shot modifiers
	 * are consumed by that key.
	 */
	private boolean processHardKey(int keyCode, KeyEvent event,
			boolean longPress) {
		boolean isShift = (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT);
		boolean isAlt = (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT);
		InputConnection ic = getCurrentInputConnection();

		char c = 0;
		boolean clearShift = false;
		boolean clearAlt = false;
		boolean sendUpperizedChar = false;

		if (isShift) {
			shiftState = (shiftState + 1) % 3;
		} else if (isAlt) {
			altState = (altState + 1) % 3;
		} else {
			int meta = 0;
			boolean isLongPressChar = false;

			if (longPress
					&& event.getEventTime() - event.getDownTime() > LONG_PRESS) {
				c = (char) event.getUnicodeChar(KeyEvent.META_ALT_ON);
				isLongPressChar = true;
			}
			// The meta value is built from the modifier states: Shift adds META_SHIFT_ON and Alt
			// adds META_ALT_ON. With both held the value is both flags, which is then passed to
			// getUnicodeChar as the meta state.
			if (shiftState != ModifierState_None) {
				meta += KeyEvent.META_SHIFT_ON;
			}
			if (altState != ModifierState_None) {
				meta += KeyEvent.META_ALT_ON;
			}
			if (!isLongPressChar) {
				if (meta == 0) {
					c = (char) event.getUnicodeChar();
				} else {
					c = (char) event.getUnicodeChar(meta);
				}
			}
			if (shiftState == ModifierState_Single) {
				shiftState = ModifierState_None;
				clearShift = true;
			}
			if (altState == ModifierState_Single) {
				altState = ModifierState_None;
				clearAlt = true;
			}

			sendUpperizedChar = isCapitalized(ic, c);
			if (sendUpperizedChar) {
				c = Character.toUpperCase(c);
			}
		}

		boolean cancel = ProcessKeyDown(keyCode, c);

		// Meta states on the connection are cleared only when this method consumes the key or
		// inserts it itself; otherwise the base class handles the key and its meta state.
		if (cancel || sendUpperizedChar || longPress) {
			if (clearShift)
				ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON);
			if (clearAlt)
				ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
		}

		if (cancel) {
			return true;
		}

		if (sendUpperizedChar) {
			sendKeyChar(c);
			return true;
		}

		// In long-press mode the character is inserted here, yet false is still returned, so
		// onKeyUp passes the event to the base class as well.
		if (longPress) {
			if (isWordSeparator(c)) {
				handleSeparator(c);
			} else {
				handleCharacter(c, new int[] { c });
			}
		}

		return false;
	}

	/**
	 * Returns true only when auto-cap is on, the character is a lowercase letter, and the editor
	 * (not TYPE_NULL) reports a nonzero caps mode at the cursor.
	 */
	private boolean isCapitalized(InputConnection ic, char c) {
		if (mAutoCap && Character.isLetter(c) && Character.isLowerCase(c)) {
			EditorInfo ei = getCurrentInputEditorInfo();
			if (ei != null && ei.inputType != InputType.TYPE_NULL
					&& ic.getCursorCapsMode(ei.inputType) != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The shift key state is refreshed after the commit so auto-cap follows the new text.
	 */
	private void commitCharacter(char c) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			suspendCheckSelection = true;
			ic.commitText(String.valueOf(c), 1);
			suspendCheckSelection = false;
		}
		updateShiftKeyState(getCurrentInputEditorInfo());	
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);

		// Only cursor moves the user makes in Vietnamese mode are checked; updates caused by this
		// class's own edits are skipped.
		if (vietnamese && !suspendCheckSelection) {
			checkSelection();
		}
	}

	/**
	 * Encodes the engine's buffered word with the current code map, as it was committed, and
	 * compares it, ignoring case, with the same number of characters before the cursor. With
	 * buffer "viet", text ending "...viet" matches and nothing changes; text "home" or no text
	 * means the cursor moved or the text changed, so the engine context is reset and the hints and
	 * suggestions are rebuilt.
	 */
	private void checkSelection() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			String s = inputMethodService.getInputProcessor()
					.GetBufferedString(false);
			if (s != null && s.length() > 0) {
				if (inputMethodService.getCodeMap() != null) {
					s = CodeMapUtils.Encode(inputMethodService.getCodeMap(), s);
				}
				CharSequence textBeforeCursor = ic.getTextBeforeCursor(
						s.length(), 0);
				if (textBeforeCursor == null
						|| !s.equalsIgnoreCase(textBeforeCursor.toString())) {
					raiseInputContextChanged();
					updatePreferredLetters();
					setNextSuggestions();
				}
			}
		}
	}

	@Override
	protected void updateSuggestions() {
		// In Vietnamese mode suggestions come from the SuggestionService, so the base class lists
		// are not built.
		if (!vietnamese) {
			super.updateSuggestions();
		}
	}

	@Override
	protected void setOldSuggestions() {
		if (!vietnamese) {
			super.setOldSuggestions();
		}
	}

	@Override
	public void pickSuggestionManually(int index, CharSequence suggestion) {
		// The punctuation list is still handled by the base class; any other Vietnamese pick is
		// passed to the suggestion service by its index.
		if (vietnamese) {
			if (mSuggestPuncList.equals(mCandidateView.getSuggestions())) {
				super.pickSuggestionManually(index, suggestion);
			} else {
				itemSelectedEvent.raise(this,
						new SuggestionItemSelectedEventArgs(index));
				setNextSuggestions();
			}
		} else {
			super.pickSuggestionManually(index, suggestion);
		}
	}

	@Override
	protected void launchSettings() {
		launchSettings(IMESettings.class);
	}

	/**
	 * Sends each key to its own refresh. "ReloadPreferences" is a one-shot trigger: when it is
	 * true everything is reloaded and false is written back, and that write calls this method
	 * again with false, which does nothing. Any key not listed goes to the base class and reloads
	 * all settings.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if (key.equals("KeyMap")) {
			refreshKeyMap();
		} else if (key.equals("CodeMap")) {
			refreshCodeMap();
		} else if (key.equals("CustomMiddleFinalSyllables")) {
			refreshCustomMiddleFinalSyllables();
		} else if (key.equals(PREF_MACROS)) {
			refreshMacros();
		} else if (key.equals(PREF_ALT_CHARS)
				|| key.equals(PREF_NUMBERS_ROW) || key.equals(PREF_ARROWS)
				|| key.equals(PREF_SHOW_ARROWS_ON_TOP)
				|| key.equals(PREF_SHOW_CLOSE_KEY)
				|| key.equals(PREF_SHOW_SMILE_KEY)
				|| key.equals("KeyHeightScaling")
				|| key.equals("KeyHeightScalingLandscape")) {
			refreshKeyboardSettings(sp);
			mKeyboardSwitcher.reloadKeyboards();
		} else if (key.equals("ReloadPreferences")) {
			if (sp.getBoolean(key, false)) {
				loadNonTouchScreenSettings();
				loadSettings();
				mKeyboardSwitcher.recreateInputView();
				reloadKeyboards();

				sp.edit().putBoolean(key, false).commit();
			}
		} else if (key.equals("LongPressKeyTimeout")) {
			KNKeyboardView keyboardView = mKeyboardSwitcher
					.getInputView();
			if (keyboardView != null) {
				keyboardView.setLongPressKeyTimeout(sp.getInt(
						"LongPressKeyTimeout", mResources
								.getInteger(R.integer.config_long_press_key_timeout)));
			}
		} else if (key.equals("StylusInput")) {
			mKeyboardSwitcher.recreateInputView();
		} else {
			super.onSharedPreferenceChanged(sp, key);
			loadNonTouchScreenSettings();
			loadSettings();
		}
	}

	private void refreshKeyboardSettings(SharedPreferences sp) {
		mKeyboardSwitcher.altChars = sp.getBoolean(PREF_ALT_CHARS, false);
		mKeyboardSwitcher.numbersRow = sp.getBoolean(PREF_NUMBERS_ROW, false);
		mKeyboardSwitcher.arrows = sp.getBoolean(PREF_ARROWS, false);

		// MẶC ĐỊNH THÌ ẨN PHÍM ĐIỀU KHIỂN MŨI TÊN LÊN CAO NHẤT
		mKeyboardSwitcher.showArrowsOnTop = sp.getBoolean(
				PREF_SHOW_ARROWS_ON_TOP, false);

		// MẶC ĐỊNH THÌ ẨN CLOSEKEY
		mKeyboardSwitcher.showCloseKey = sp.getBoolean(PREF_SHOW_CLOSE_KEY,
				false);

		// HIỆN CÁC PHÍM HỖ TRỢ SMILES
		mKeyboardSwitcher.showSmileKey = sp.getBoolean(PREF_SHOW_SMILE_KEY,
				true);

		// Percentages become factors: 120 gives 1.2, and the default 100 gives 1.0.
		mKeyboardSwitcher.keyHeightScaling = sp.getInt("KeyHeightScaling", 100) / 100f;
		mKeyboardSwitcher.keyHeightScalingLandscape = sp.getInt("KeyHeightScalingLandscape", 100) / 100f;
	}

	/**
	 * Builds a SequenceHotKey from this key and the recorded modifiers and collects every
	 * registered hot key equal to it. It then empties the sequence and raises the event even with
	 * no match. For example, three Shift presses followed by one idle second make the timer call
	 * this with KEYCODE_UNKNOWN, which matches the default switch key.
	 */
	private synchronized boolean CheckSequenceHotKeys(int keyCode) {
		// reset timer
		enableSequenceHotKeysTimer(false);
		Integer[] modifierSequence = this.modifierSequence
				.toArray(new Integer[this.modifierSequence.size()]);
		SequenceHotKey sequenceHotKey = new SequenceHotKey(keyCode,
				modifierSequence);
		ArrayList<IHotKey> hotKeys = new ArrayList<IHotKey>();
		for (IHotKey hotKey : this.hotKeys) {
			if (sequenceHotKey.equals(hotKey)) {
				hotKeys.add(hotKey);
			}
		}

		// reset sequence
		this.modifierSequence.clear();

		// raise event
		HotKeysPressedEventArgs e = new HotKeysPressedEventArgs(
				hotKeys.toArray(new IHotKey[hotKeys.size()]));
		hotKeysPressedEvent.raise(this, e);

		return e.getCancel();
	}

	/**
	 * The timer is restarted on each modifier press, so the one-second wait counts from the latest
	 * press.
	 */
	private void OnControlKeyDown(int keyCode) {
		enableSequenceHotKeysTimer(false);
		enableSequenceHotKeysTimer(true);
		modifierSequence.add(keyCode);
	}

	/**
	 * The timer thread calls CheckSequenceHotKeys off the main thread, so hot-key actions post
	 * their UI work to mHandler, and the sequence and timer change only under the IME's lock, held
	 * by CheckSequenceHotKeys and ProcessKeyDown. Because the timer repeats every 1000 ms, it keeps
	 * firing until it is cancelled.
	 */
	private void enableSequenceHotKeysTimer(boolean enabled) {
		CancelTimer();
		if (enabled) {
			sequenceHotKeysTimer = new Timer();
			sequenceHotKeysTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					CheckSequenceHotKeys(KeyEvent.KEYCODE_UNKNOWN);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so the field is nulled and the next
	 * enable creates a new Timer.
	 */
	private void CancelTimer() {
		if (sequenceHotKeysTimer != null) {
			synchronized (sequenceHotKeysTimer) {
				sequenceHotKeysTimer.cancel();
				sequenceHotKeysTimer.purge();
				sequenceHotKeysTimer = null;
			}
		}
	}

	/**
	 * A modifier key only extends the sequence and never cancels. For any other key, pending
	 * modifiers are checked together with it; with none pending, the timer is stopped. If no hot
	 * key handler cancels, the key goes to the engine. Shift, Shift, then 'a' within a second
	 * checks ('a', [Shift, Shift]) first, then sends 'a' to the engine.
	 */
	private synchronized boolean ProcessKeyDown(int keyCode, char c) {
		boolean cancel = false;
		if (KeyEvent.isModifierKey(keyCode)) {
			OnControlKeyDown(keyCode);
		} else {
			if (modifierSequence.size() > 0) {
				// check sequence
				cancel = CheckSequenceHotKeys(keyCode);
			} else {
				enableSequenceHotKeysTimer(false);
			}

			if (!cancel) {
				// check singlekey
				cancel = raiseKeyDownEvent(keyCode, c);
			}
		}

		return cancel;
	}

	private boolean raiseKeyDownEvent(int keyCode, char c) {
		Key key = new Key(keyCode, c, false, false);
		KeyEventArgs e = new KeyEventArgs(key);
		keyDownEvent.raise(this, e);
		return e.getCancel();
	}

	private void setEnabled(boolean value) {
		// enable key handlers
		vietnamese = value;

		// enable input method
		inputMethodService.setIsEnabled(value);

		// A half-typed hot key sequence does not carry over a mode switch.
		modifierSequence.clear();
	}

	/**
	 * True only for a text field with the short-message variation whose IME action is SEND.
	 */
	private boolean isSmsComposing() {
		EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (editorInfo != null) {
            final int inputType = editorInfo.inputType;
            final int inputTypeClass = inputType & InputType.TYPE_MASK_CLASS;
            if (inputTypeClass == InputType.TYPE_CLASS_TEXT) {
                final int variation = inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                	if ((editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEND) {
                		return true;
                	}
                }
            }
        }
        
        return false;
	}

	@Override
	protected void onOptionKeyPressed() {
		// Pressing the option key again while the dialog is showing does not open a second one.
		if (!isShowingOptionDialog())
			showOptionsMenu();
	}

	/**
	 * Writes the button state straight into its preference; for the layout keys,
	 * onSharedPreferenceChanged then reloads the keyboards.
	 */
	private final class ToogleButtonCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		private final String prefName;

		private ToogleButtonCheckedChangeListener(String prefName) {
			this.prefName = prefName;
		}

		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			sp.edit().putBoolean(prefName, isChecked).commit();
		}
	}

	@Override
	protected void prepareOptionsDialog(AlertDialog.Builder builder) {
		View view = View.inflate(this, R.layout.options_dialog, null);
		initToogleButton(view, R.id.toggleButtonAltChars, PREF_ALT_CHARS);
		initToogleButton(view, R.id.toggleButtonNumbersRow, PREF_NUMBERS_ROW);
		initToogleButton(view, R.id.toggleButtonArrows, PREF_ARROWS);

		ToggleButton toggleButtonUnicodeVIQR = (ToggleButton) view
				.findViewById(R.id.toggleButtonUnicodeVIQR);

		// The VIQR toggle is shown only for Vietnamese input. Turning it off stores "Unicode"
		// whatever map was set before, and the write reaches refreshCodeMap through
		// onSharedPreferenceChanged.
		if (isVietnameseInput()) {
			toggleButtonUnicodeVIQR.setChecked(sp.getString("CodeMap",
					"Unicode").equals(VIQR));
			toggleButtonUnicodeVIQR
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton button,
								boolean value) {
							sp.edit()
									.putString("CodeMap",
											value ? VIQR : "Unicode")
									.commit();
						}
					});
		} else {
			toggleButtonUnicodeVIQR.setVisibility(View.GONE);
		}
		builder.setView(view);

		super.prepareOptionsDialog(builder);
	}

	/**
	 * The checked state is set before the listener is attached, so showing the dialog does not
	 * write the preference back.
	 */
	private void initToogleButton(View view, int id, String prefName) {
		ToggleButton toggleButton = (ToggleButton) view.findViewById(id);
		toggleButton.setChecked(sp.getBoolean(prefName, false));
		toggleButton.setOnCheckedChangeListener(new ToogleButtonCheckedChangeListener(prefName));
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		// With no keyboard view the whole method is skipped, including the base class call.
		KNKeyboardView keyboardView = mKeyboardSwitcher
				.getInputView();
		if (keyboardView != null) {
			if (sp.getBoolean(PREF_PREVENT_FULL_SCREEN, false)) {
				// The no-fullscreen flag must be set before the super call so it applies to this
				// field. The framework chose the fullscreen mode before this call, so it is chosen
				// again with the flag.
				attribute.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
				updateFullscreenMode();
			}
			keyboardView.drawGlow = sp.getBoolean(PREF_DRAW_GLOW, false);
			keyboardView.alwaysDrawUppercase = sp.getBoolean(
					PREF_ALWAYS_DRAW_UPPERCASE, false);
			keyboardView.alwaysDrawBold = sp.getBoolean(PREF_ALWAYS_DRAW_BOLD,
					false);

			super.onStartInputView(attribute, restarting);

			ISuggestionService suggestionService = inputMethodService
					.getSuggestionService();
			// The suggestion service is suspended whenever mPredictionOn is false, read after the
			// base class call.
			if (suggestionService != null)
				suggestionService.setIsSuggestionSuspended(!mPredictionOn);
			
			refreshVietnameseState();
		}
	}

	/**
	 * Choice 0 and any value outside 1 to 3 mean never; 1 portrait only, 2 landscape only, 3
	 * always.
	 */
	private boolean isActiveChoice(int choice) {
		switch (choice) {
		case 0:
		default:
			return false;
		case 1:
			return mOrientation == Configuration.ORIENTATION_PORTRAIT;
		case 2:
			return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
		case 3:
			return true;
		}
	}

	/**
	 * Runs only with HonorPreferredKeys on and the alphabet keyboard showing. When resizing is
	 * active, predicted keys are enlarged (the letters are sorted first); an empty prediction
	 * resets widths and redraws only if something changed. Otherwise the letters are marked in the
	 * frequency table: next letters "nc" set the entries for 'n' and 'c' to 1 and the other 'a' to
	 * 'z' entries to 0, and characters from 123 up, such as 'đ', are skipped.
	 */
	private void updatePreferredLetters() {
		if (honorPreferredKeys && mKeyboardSwitcher.isAlphabetMode()) {
			KNKeyboardView inputView = mKeyboardSwitcher
					.getInputView();
			if (inputView != null) {
				KNKeyboard kb = (KNKeyboard) inputView.getKeyboard();

				if (kb != null) {
					String nextLetters = getNextLetters();
					char[] preferredLetters = null;
					if(nextLetters != null)
						preferredLetters = nextLetters.toCharArray();
					
					if(isActiveChoice(resizePreferredKeys)) {
						if(preferredLetters == null || preferredLetters.length == 0) {
							if(kb.resetKeyWidths()) {
								inputView.invalidateAllKeys();
							}
						} else {
							Arrays.sort(preferredLetters);
							kb.enlargeNextLetters(preferredLetters);
							inputView.invalidateAllKeys();
						}
					} else {
						if(preferredLetters == null || preferredLetters.length == 0) {
							kb.setPreferredLetters(null);
						} else {
							for(int j = 'a'; j <= 'z'; j++) {
								nextLettersFrequencies[j] = 0;
							}
							for(char c : preferredLetters) {
								if (c < nextLettersFrequencies.length) {
									nextLettersFrequencies[c] = 1;
								}
							}
							kb.setPreferredLetters(nextLettersFrequencies);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when there is no composing word or it has no letters. It joins several sources,
	 * duplicates included: dictionary continuations of the word without marks, Telex keys that
	 * would change the current word, the next character of matching macros, and user dictionary
	 * continuations.
	 */
	private String getNextLetters() {
		String nextLetters = null;

		InputProcessor inputProcessor = inputMethodService.getInputProcessor();

		Word word = inputProcessor.GetComposingWord();
		if (word != null) {
			String typedLetters = word.GetLowerLetters();
			int length = typedLetters.length();
			if (length > 0) {
				StringBuilder sb = new StringBuilder();
				String unmarkedLetters = TV.RemoveSignAndTone(typedLetters);
				// The dictionary lookup can throw UnsatisfiedLinkError; then its letters are left
				// out and the other sources still apply.
				try {
					nextLetters = vnDictionary.getNextLetters(unmarkedLetters);
					sb.append(nextLetters);
					// With final-syllable macros on, a possible 'n' adds "gh", and a possible 'c'
					// adds 'k' when the word plus "ch" is valid.
					if (inputProcessor.getIsFinalSyllableMacroEnabled()) {
						if (nextLetters.indexOf('n') >= 0) {
							sb.append("gh");
						}
						if (nextLetters.indexOf('c') >= 0) {
							if (vnDictionary.isValidWord(unmarkedLetters + "ch")) {
								sb.append('k');
							}
						}
					}
				} catch (UnsatisfiedLinkError e) {
				}

				// Telex hints apply only to a correctly spelled word. A one-letter initial 'd' or
				// 'đ' adds 'd'. From region 1, middle vowels containing a, o or e add those keys,
				// and 'w' follows a or o, or u without y. Region 1 adds every tone key "sfrxj";
				// region 2 adds "sj", and "frx" too unless the final is a stop.
				if (!word.getIsMisspelled() && activeKeyMap.startsWith("Telex")) {
					if (word.getRegion() >= 0
							&& word.getInitialSyllableLength() == 1) {
						char firstChar = word.GetInitialSyllable().charAt(0);
						if (firstChar == 'd' || firstChar == 'đ') {
							sb.append('d');
						}
					}
					if (word.getRegion() >= 1) {
						boolean addW = false;
						String middle = TV.RemoveSignAndTone(word
								.GetMiddleSyllable());
						if (middle.indexOf('a') >= 0) {
							sb.append('a');
							addW = true;
						}
						if (middle.indexOf('o') >= 0) {
							sb.append('o');
							addW = true;
						}
						if (middle.indexOf('e') >= 0) {
							sb.append('e');
						}
						if (addW
								|| (middle.indexOf("u") >= 0 && middle
										.indexOf("y") < 0)) {
							sb.append('w');
						}

						if (word.getRegion() == 1) {
							sb.append("sfrxj");
						}
					}

					if (word.getRegion() == 2) {
						sb.append("sj");
						if (!TV.IsStopFinalSyllable(word.GetFinalSyllable())) {
							sb.append("frx");
						}
					}
				}

				// A macro whose replace text is longer than the typed letters and whose lower-case
				// form starts with them adds its next character: typed "vn" and replace text "vnx"
				// add 'x'.
				Macro[] macros = inputProcessor.getMacros();
				for (Macro macro : macros) {
					if (macro.replace.length() > length
							&& macro.replaceLower.startsWith(typedLetters)) {
						sb.append(macro.replaceLower.charAt(length));
					}
				}

				nextLetters = sb.append(mUserDictionary.getNextLetters(unmarkedLetters))
						.toString();
			}
		}

		return nextLetters;
	}

	@Override
	protected void vibrate() {
		// The vibrator is looked up on first use; the duration comes from preferences, or from the
		// resource default.
		if (mVibrateOn) {
			if (mVibrator == null) {
				mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			}
			mVibrator.vibrate(vibrateDuration);
		}
	}

	@Override
	protected float getKeyClickVolume() {
		return soundVolume == 0.0f ? super.getKeyClickVolume() : soundVolume;
	}

	public Event<KeyEventArgs> getKeyDownEvent() {
		return keyDownEvent;
	}

	public Event<KeyEventArgs> getKeyUpEvent() {
		return keyUpEvent;
	}

	public Event<MouseEventArgs> getMouseDownEvent() {
		return mouseDownEvent;
	}

	public Event<MouseEventArgs> getMouseUpEvent() {
		return mouseUpEvent;
	}

	public Event<MouseEventArgs> getMouseWheelEvent() {
		return mouseWheelEvent;
	}

	public Event<HotKeysPressedEventArgs> getHotKeysPressedEvent() {
		return hotKeysPressedEvent;
	}

	public Event<EventArgs> getInputContextChangedEvent() {
		return inputContextChangedEvent;
	}

	public boolean getIsShiftKeyDown() {
		return false;
	}

	public void Start() {

	}

	public void Stop() {

	}

	/**
	 * Keys set to -1 get a value no KeyEvent code uses, so the engine never matches them.
	 */
	public KeyCodes GetKeyCodes() {
		KeyCodes keyCodes = new KeyCodes();
		keyCodes.Delete = -1;
		keyCodes.Back = KeyEvent.KEYCODE_DEL;
		keyCodes.Space = KeyEvent.KEYCODE_SPACE;
		keyCodes.Escape = -1;
		keyCodes.Tab = KeyEvent.KEYCODE_TAB;
		keyCodes.Enter = KeyEvent.KEYCODE_ENTER;
		keyCodes.PageUp = -1;
		keyCodes.PageDown = -1;
		keyCodes.Left = KeyEvent.KEYCODE_DPAD_LEFT;
		keyCodes.Up = KeyEvent.KEYCODE_DPAD_UP;
		keyCodes.Right = KeyEvent.KEYCODE_DPAD_RIGHT;
		keyCodes.Down = KeyEvent.KEYCODE_DPAD_DOWN;
		keyCodes.F1 = -1;
		keyCodes.F12 = -1;
		return keyCodes;
	}

	/**
	 * Appends without removing duplicates; CheckSequenceHotKeys reports every equal entry.
	 */
	public void RegisterHotKeys(IHotKey... hotKeys) {
		for (IHotKey hotKey : hotKeys) {
			this.hotKeys.add(hotKey);
		}
	}

	/**
	 * The engine's way to write: the base class's composing text is committed first, then in one
	 * batch edit backspaceLength characters before the cursor are deleted and sendString is
	 * committed. For example 4 and "việt" replace the four characters before the cursor.
	 * suspendCheckSelection keeps checkSelection from reacting to this edit.
	 */
	public void Send(int backspaceLength, String sendString, int leftKeyCount) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			commitTyped(ic);
			suspendCheckSelection = true;
			ic.beginBatchEdit();
			ic.deleteSurroundingText(backspaceLength, 0);
			if (sendString != null) {
				ic.commitText(sendString, 1);
			}
			ic.endBatchEdit();
			suspendCheckSelection = false;
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
	}

	private void raiseInputContextChanged() {
		inputContextChangedEvent.raise(this, EventArgs.empty);
	}

	/**
	 * Plays no sound; the call only brings the status icon up to date.
	 */
	public void Beep(int beepSound) {
		refreshStatusIcon();
	}

	/**
	 * Flips the stored Enabled flag (default true, so the first toggle stores false), applies it,
	 * updates the icon, and shows a toast unless SwitchHotKeyNotification is off.
	 */
	private void toogleVietnameseState() {
		final SharedPreferences sp = this.sp;
		boolean enabled = !sp.getBoolean(PREF_ENABLED, true);
		sp.edit().putBoolean(PREF_ENABLED, enabled).commit();
		
		refreshVietnameseState();
		
		refreshStatusIcon();

		if (sp.getBoolean(PREF_SWITCH_HOT_KEY_NOTIFICATION, true)) {
			Toast toast = Toast.makeText(this,
					(enabled ? "Bật" : "Tắt") + " gõ tiếng Việt (phím tắt)",
					Toast.LENGTH_SHORT);

			toast.show();
		}
	}

	/**
	 * Connects the suggestion service to the base class candidate view.
	 */
	private final class SuggestionViewModel implements
			ISuggestionViewModel {
		public Event<SuggestionItemSelectedEventArgs> getItemSelectedEvent() {
			return itemSelectedEvent;
		}

		public boolean getIsVisible() {
			return mCandidateView != null
					&& mCandidateView.getVisibility() == View.VISIBLE;
		}

		public void Show() {
			// Any pending message of the same kind is removed before sending, so rapid calls leave
			// a single one queued.
			mHandler.removeMessages(MSG_SHOW_CANDIDATE_VIEW);
			mHandler.sendMessage(mHandler
					.obtainMessage(MSG_SHOW_CANDIDATE_VIEW));
		}

		/**
		 * A null array shows an empty list.
		 */
		public void SetItems(String[] items) {
			showSuggestions(Arrays.asList(items == null ? new String[0]
					: items), null, false, false);
		}

		public void SelectPreviousPage() {
			throw new UnsupportedOperationException();
		}

		public void SelectPreviousItem() {
			throw new UnsupportedOperationException();
		}

		public void SelectNextPage() {
			throw new UnsupportedOperationException();
		}

		public void SelectNextItem() {
			throw new UnsupportedOperationException();
		}

		public void ScrollUp() {
			throw new UnsupportedOperationException();
		}

		public void ScrollDown() {
			throw new UnsupportedOperationException();
		}

		public boolean IsInBound(int x, int y) {
			throw new UnsupportedOperationException();
		}

		public void Hide() {
			mHandler.removeMessages(MSG_HIDE_CANDIDATE_VIEW);
			mHandler.sendMessage(mHandler
					.obtainMessage(MSG_HIDE_CANDIDATE_VIEW));
		}

		public int GetSelectedItemIndex() {
			// mCandidateView must exist, or this throws NullPointerException.
			return mCandidateView.getSelectedItemIndex();
		}

		public int GetItemIndex(int indexFromTopItem) {
			throw new UnsupportedOperationException();
		}

		public void DestroyView() {
			if (mCandidateView != null) {
				mCandidateView.clear();
			}
			setCandidatesViewShown(false); // hide window and remove content
													// view
		}

		/**
		 * setCandidatesViewShown throws when the window has no token yet; the exception is
		 * swallowed and the view is left for a later call.
		 */
		public void CreateView() {
			try {
				setCandidatesViewShown(true); // Force to create view
			} catch (Exception e) {
				// Will throw an exception if there is no token
			}
		}
	}

}
