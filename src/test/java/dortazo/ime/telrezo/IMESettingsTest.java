/*
 * Opens the IMESettings activity and checks its preferences against what the IME reads and stores.
 * Each test finds a preference by key and then either changes its value and reads its summary, or
 * clicks it to open its dialog. In the dialog case it edits the dialog's views and presses OK
 * before reading the value stored in the default shared preferences. The main looper is idled
 * after each click so that listeners and dialogs have run before the assertions.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import telrezo.utils.CodeMapStorageUtils;
import telrezo.utils.KeyMapUtils;

@RunWith(RobolectricTestRunner.class)
public class IMESettingsTest {
	/** Every preference that IME, KNKeyboardView and LatinIME read. */
	private static final String[] KEYS = { "Enabled", "KeyMap", "CodeMap", "TuThemDauSac",
			"UseAlternativeTonePlacing", "UseLessCommonInitialSyllables", "RestoreMisspelledWord",
			"AllowContinuousWords", "CustomMiddleFinalSyllables", "Macros", "IgnoreMacroCase",
			"IsMacroEnabledWhenDisabled", "IsInitialSyllableMacroEnabled", "IsFinalSyllableMacroEnabled",
			"SelectedLanguages", "auto_cap", "show_suggestions", "vibrate_on", "VibrateDuration", "sound_on",
			"SoundVolume", "AltChars", "NumbersRow", "Arrows", "ShowArrowsOnTop", "ShowCloseKey",
			"ShowSmileKey", "KeyHeightScaling", "KeyHeightScalingLandscape", "LongPressKeyTimeout",
			"HonorPreferredKeys", "ResizePreferredKeys", "DrawGlow", "AlwaysDrawUppercase", "AlwaysDrawBold",
			"StylusInput", "PreventFullScreen", "SwitchHotKey", "SwitchHotKeyNotification", "DeleteWordHotKey",
			"UndoHotKey", "UseLongPress", "MoveCursorWithVolumeKeys", "ShowStatusIcon" };

	private IMESettings activity;
	private SharedPreferences sp;

	@Before
	public void open() {
		// setup takes the activity through create, start and resume, so the preference screen is
		// built before any test runs.
		activity = Robolectric.buildActivity(IMESettings.class).setup().get();
		sp = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/** Taps the preference as the list does and returns the dialog it opened, if any. */
	private AlertDialog click(Preference preference) {
		// Preference.performClick(PreferenceScreen) is reached by reflection; it runs the same
		// click handling the list uses.
		ReflectionHelpers.callInstanceMethod(Preference.class, preference, "performClick",
				ClassParameter.from(PreferenceScreen.class, activity.getPreferenceScreen()));
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(AlertDialog dialog, int which) {
		// Pressing the button and then idling lets the dialog's listener store the value before
		// the test reads it.
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsEveryPreferenceTheImeReads() {
		// The key is passed as the assertion message, so a failure names the missing preference.
		for (String key : KEYS)
			assertNotNull(key, activity.findPreference(key));
	}

	@Test
	public void keyMapAndCodeMapListTheStoragesNames() {
		ListPreference keyMap = (ListPreference) activity.findPreference("KeyMap");
		// The expected names come straight from the key map storage, so the list must offer
		// exactly the storage's defaults, in the same order.
		String[] keyMaps = KeyMapUtils.CreateKeyMapStorage(null).GetDefaultNames();
		assertArrayEquals(keyMaps, keyMap.getEntryValues());
		// With no value stored, the summary shows the default key map.
		assertEquals("Telex 2", keyMap.getSummary());
		keyMap.setValue(keyMaps[keyMaps.length - 1]);
		// The summary follows the chosen value, here the last name.
		assertEquals(keyMaps[keyMaps.length - 1], keyMap.getSummary());

		ListPreference codeMap = (ListPreference) activity.findPreference("CodeMap");
		String[] codeMaps = CodeMapStorageUtils.CreateCodeMapStorage(null).GetDefaultNames();
		assertArrayEquals(codeMaps, codeMap.getEntryValues());
		// Code maps work the same way: Unicode by default, and the summary follows a change to
		// VIQR.
		assertEquals("Unicode", codeMap.getSummary());
		codeMap.setValue("VIQR");
		assertEquals("VIQR", codeMap.getSummary());
	}

	@Test
	public void customSyllablesShowTheirValueOrTheHint() {
		EditTextPreference syllables = (EditTextPreference) activity.findPreference("CustomMiddleFinalSyllables");
		// With no text set, the summary is the hint string.
		assertEquals(activity.getString(R.string.custom_middle_final_syllables_summary), syllables.getSummary());
		syllables.setText("oong uych");
		assertEquals("oong uych", syllables.getSummary());
	}

	@Test
	public void resizePreferredKeysOffersFourChoices() {
		ListPreference resize = (ListPreference) activity.findPreference("ResizePreferredKeys");
		assertArrayEquals(new CharSequence[] { "0", "1", "2", "3" }, resize.getEntryValues());
		// The summary is the entry label for the current value, not the value itself; with nothing
		// stored, that is the first entry.
		assertEquals(resize.getEntries()[0], resize.getSummary());
		resize.setValue("2");
		assertEquals(resize.getEntries()[2], resize.getSummary());
	}

	@Test
	public void seekBarsStoreTheChosenValueWithItsUnit() {
		// Before any choice, the sound volume summary is a fixed string rather than a number.
		assertEquals(activity.getString(R.string.align_on_music_volume),
				activity.findPreference("SoundVolume").getSummary());
		// key, progress chosen, value stored, summary shown
		Object[][] cases = { { "SoundVolume", 7, 7, "7" }, { "VibrateDuration", 2, 30, "30ms" },
				{ "KeyHeightScaling", 3, 100, "100%" }, { "KeyHeightScalingLandscape", 10, 170, "170%" },
				{ "LongPressKeyTimeout", 4, 400, "400ms" } };
		for (Object[] c : cases) {
			Preference preference = activity.findPreference((String) c[0]);
			AlertDialog dialog = click(preference);
			((SeekBar) dialog.findViewById(R.id.SeekBar)).setProgress((Integer) c[1]);
			// The seek bar's progress is set directly, and OK saves a value scaled from it: for
			// key height, progress 3 stores 100 and shows "100%".
			press(dialog, AlertDialog.BUTTON_POSITIVE);
			// The default of -1 makes a missing key fail instead of matching.
			assertEquals((String) c[0], (int) (Integer) c[2], sp.getInt((String) c[0], -1));
			assertEquals(c[3], preference.getSummary().toString());
		}
	}

	private static void type(EditText edit, int keyCode) {
		// The events go straight to the EditText's key handlers, as a hardware keyboard would
		// deliver them.
		edit.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		edit.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void hotKeyDialogRecordsModifiersAndAKey() {
		Preference hotKey = activity.findPreference("SwitchHotKey");
		AlertDialog dialog = click(hotKey);
		EditText modifiers = (EditText) dialog.findViewById(R.id.editTextModifier);
		EditText key = (EditText) dialog.findViewById(R.id.editTextKey);
		type(modifiers, KeyEvent.KEYCODE_SHIFT_LEFT);
		type(modifiers, KeyEvent.KEYCODE_ALT_LEFT);
		type(key, KeyEvent.KEYCODE_SPACE);
		// The fields show key names, with the modifiers in the order pressed.
		assertEquals("Shift Alt", modifiers.getText().toString());
		assertEquals("Space", key.getText().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		// The stored form is the key codes separated by spaces, modifiers first and then the key,
		// while the summary shows their names.
		assertEquals(KeyEvent.KEYCODE_SHIFT_LEFT + " " + KeyEvent.KEYCODE_ALT_LEFT + " " + KeyEvent.KEYCODE_SPACE,
				sp.getString("SwitchHotKey", null));
		assertEquals("Shift Alt Space", hotKey.getSummary().toString());
	}

	@Test
	public void hotKeyDefaultRestoresAndClearEmpties() {
		AlertDialog dialog = click(activity.findPreference("SwitchHotKey"));
		EditText modifiers = (EditText) dialog.findViewById(R.id.editTextModifier);
		EditText key = (EditText) dialog.findViewById(R.id.editTextKey);
		dialog.findViewById(R.id.buttonDefault).performClick();
		// The default is three Shifts with no key, the sequence the Shift hot key test taps.
		assertEquals("Shift Shift Shift", modifiers.getText().toString());
		assertEquals("", key.getText().toString());

		dialog.findViewById(R.id.buttonClear).performClick();
		assertEquals("", modifiers.getText().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// Saving after Clear stores an empty string rather than removing the key, so getString
		// returns "" and not the null default.
		assertEquals("", sp.getString("SwitchHotKey", null));
	}
}
