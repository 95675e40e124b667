/*
 * Builds the settings screen on top of LatinIMESettings. onCreate fills the key-map and code-map
 * lists, sets ranges and defaults on the seek-bar preferences, attaches the Export and Import
 * handlers and sets default hot keys. Export and Import copy the shared-preferences XML file to or
 * from preferences.xml in a folder named after the package on external storage. They report the
 * outcome through dialog ids that onCreateDialog turns into dialogs. onSharedPreferenceChanged
 * refreshes the summaries of the four keys it handles and passes every other key to the parent.
 */
package dortazo.ime.telrezo;

import static dortazo.ime.telrezo.PreferenceNames.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import telrezo.utils.CodeMapStorageUtils;
import telrezo.utils.KeyMapUtils;

import java.io.File;
import java.io.IOException;

import dortazo.ime.LatinIMESettings;
import dortazo.utils.DialogUtils;
import dortazo.utils.IOUtils;
import dortazo.widget.SeekBarPreference;

public class IMESettings extends LatinIMESettings
{
	/**
	 * Dialog ids given to showDialog; onCreateDialog builds a dialog for these five values and
	 * hands any other id to the parent class.
	 */
	private static final int DIALOG_EXPORT_SUCCESS = 0;
	private static final int DIALOG_EXPORT_FAILED = 1;
	private static final int DIALOG_IMPORT_SUCCESS = 2;
	private static final int DIALOG_IMPORT_FAILED = 3;
	private static final int DIALOG_IMPORT_FILE_NOT_FOUND = 4;
	/**
	 * Kept as a field because onSharedPreferenceChanged refreshes its summary after onCreate has
	 * finished.
	 */
	private EditTextPreference customMiddleFinalSyllables;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		ListPreference keyMapList = (ListPreference) findPreference(PREF_KEY_MAP);
		// Names come from a storage created with a null argument, and only its default names are
		// offered.
		String[] keyMaps = KeyMapUtils.CreateKeyMapStorage(null).GetDefaultNames();
		initListPreference(keyMapList, keyMaps, "Telex 2");

		ListPreference codeMapList = (ListPreference) findPreference(PREF_CODE_MAP);
		String[] codeMaps = CodeMapStorageUtils.CreateCodeMapStorage(null).GetDefaultNames();
		initListPreference(codeMapList, codeMaps, "Unicode");

		customMiddleFinalSyllables = (EditTextPreference) findPreference(PREF_CUSTOM_MIDDLE_FINAL_SYLLABLES);
		refreshCustomMiddleFinalSyllablesSummary();

		SeekBarPreference soundVolumePreference = (SeekBarPreference) findPreference(PREF_SOUND_VOLUME);
		// Zero is the default, and at zero the summary provider below shows a fixed string instead
		// of the number.
		soundVolumePreference.defaultValue = 0;
		soundVolumePreference.setSummaryProvider(new SeekBarPreference.SummaryProvider()
		{
			@Override
			public boolean hasCustomSummary(SeekBarPreference preference)
			{
				return preference.getValue() == 0;
			}

			@Override
			public String getCustomSummary(SeekBarPreference preference)
			{
				return preference.getContext().getResources().getString(R.string.align_on_music_volume);
			}
		});

		SeekBarPreference vibrateDurationPreference = (SeekBarPreference) findPreference(PREF_VIBRATE_DURATION);
		vibrateDurationPreference.unit = "ms";
		// Range is 10 to 100 ms in steps of 10, which gives ten positions, with 40 as the default.
		vibrateDurationPreference.minValue = 10;
		vibrateDurationPreference.maxValue = 100;
		vibrateDurationPreference.defaultValue = 40;
		vibrateDurationPreference.step = 10;

		SeekBarPreference keyHeightScalingPreference = (SeekBarPreference) findPreference(PREF_KEY_HEIGHT_SCALING);
		// Portrait and landscape scaling share the same range and default.
		initKeyHeightScalingPreference(keyHeightScalingPreference);

		SeekBarPreference keyHeightScalingLandscapePreference = (SeekBarPreference) findPreference(PREF_KEY_HEIGHT_SCALING_LANDSCAPE);
		initKeyHeightScalingPreference(keyHeightScalingLandscapePreference);

		SeekBarPreference longPressKeyTimeoutPreference = (SeekBarPreference) findPreference(PREF_LONG_PRESS_KEY_TIMEOUT);
		longPressKeyTimeoutPreference.unit = "ms";
		longPressKeyTimeoutPreference.maxValue = 1000;
		longPressKeyTimeoutPreference.step = 100;
		// The default comes from an integer resource, and the range tops out at 1000 ms in steps
		// of 100.
		longPressKeyTimeoutPreference.defaultValue = getResources().getInteger(
				R.integer.config_long_press_key_timeout);

		// This list has an empty fallback, so its summary is blank until an entry is chosen.
		refreshListSummary(PREF_RESIZE_PREFERRED_KEYS, "");

		findPreference("Export").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference p)
			{
				File source = findPreferencesFile();
				// When no preferences file exists yet, nothing is exported and no dialog is shown.
				if (source != null)
					exportPreferences(source);
				return true;
			}

			private File preferencesExportDestination;

			private void exportPreferences(File source)
			{
				try
				{
					File directory = new File(Environment.getExternalStorageDirectory(), getPackageName());
					// The mkdirs result is not checked; if the folder is still missing,
					// createNewFile throws and the failure dialog appears.
					directory.mkdirs();
					preferencesExportDestination = new File(directory, "preferences.xml");
					preferencesExportDestination.createNewFile();
					IOUtils.copyFile(source, preferencesExportDestination);
					showDialog(DIALOG_EXPORT_SUCCESS);
				}
				catch (IOException e)
				{
					showDialog(DIALOG_EXPORT_FAILED);
					e.printStackTrace();
				}
			}
		});

		findPreference("Import").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference p)
			{
				// Looks in the same folder and under the same file name that export writes to.
				File directory = new File(Environment.getExternalStorageDirectory(), getPackageName());
				File preferencesFile = findPreferencesFile();
				if (preferencesFile == null)
				{
					// Nothing saved yet: the imported file goes where the preferences file belongs.
					preferencesFile = new File("/data/data/" + getPackageName() + "/shared_prefs/" + getPackageName() + "_preferences.xml");
					// Creates shared_prefs so the copy below has a place to go.
					preferencesFile.getParentFile().mkdirs();
				}
				File preferencesExportDestination = new File(directory, "preferences.xml");
				if (preferencesExportDestination.exists())
				{
					try
					{
						// The current file is deleted and recreated empty before the exported copy
						// is written into it.
						preferencesFile.delete();
						preferencesFile.createNewFile();
						IOUtils.copyFile(preferencesExportDestination, preferencesFile);
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// commit writes the reload flag synchronously, before the success dialog,
						// so code that reads PREF_RELOAD_PREFERENCES can tell the file was
						// replaced.
						sp.edit().putBoolean(PREF_RELOAD_PREFERENCES, true).commit();
						showDialog(DIALOG_IMPORT_SUCCESS);
					}
					catch (IOException e)
					{
						showDialog(DIALOG_IMPORT_FAILED);
						e.printStackTrace();
					}
				}
				else
				{
					showDialog(DIALOG_IMPORT_FILE_NOT_FOUND);
				}
				return true;
			}
		});

		StandardHotKeysFactory factory = new StandardHotKeysFactory();

		SequenceHotKeyPreference switchHotkeyPreference = (SequenceHotKeyPreference) findPreference("SwitchHotKey");
		// Switch default is three left Shift presses with no normal key; it is built here because
		// the factory returns null for the switch hot key.
		switchHotkeyPreference.defaultValue = new SequenceHotKey(KeyEvent.KEYCODE_UNKNOWN,
				KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT);

		SequenceHotKeyPreference deleteWordHotkeyPreference = (SequenceHotKeyPreference) findPreference("DeleteWordHotKey");
		// Factory methods return IHotKey, so this cast relies on them building SequenceHotKey
		// objects.
		deleteWordHotkeyPreference.defaultValue = (SequenceHotKey) factory.CreateDeleteWordHotKey();

		SequenceHotKeyPreference undoHotkeyPreference = (SequenceHotKeyPreference) findPreference("UndoHotKey");
		undoHotkeyPreference.defaultValue = (SequenceHotKey) factory.CreateUndoHotKey();
	}

	/**
	 * Checks the /dbdata path first, then the /data/data path, for <package>_preferences.xml, and
	 * returns null when neither file exists.
	 */
	private File findPreferencesFile()
	{
		String name = getPackageName();
		File source = new File("/dbdata/databases/" + name + "/shared_prefs/" + name + "_preferences.xml");
		if (!source.exists())
			source = new File("/data/data/" + name + "/shared_prefs/" + name + "_preferences.xml");
		if (!source.exists())
			source = null;
		return source;
	}

	/**
	 * Range is 70 to 170 percent in steps of 10, which gives eleven positions, with 100 percent as
	 * the default.
	 */
	private void initKeyHeightScalingPreference(SeekBarPreference pref)
	{
		pref.step = 10;
		pref.defaultValue = 100;
		pref.maxValue = 170;
		pref.minValue = 70;
		pref.unit = "%";
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// These fallback texts must match the ones passed in onCreate, so the summary reads the
		// same before and after a change.
		if (key.equals(PREF_KEY_MAP))
		{
			refreshListSummary(PREF_KEY_MAP, "Telex 2");
		}
		else if (key.equals(PREF_CODE_MAP))
		{
			refreshListSummary(PREF_CODE_MAP, "Unicode");
		}
		else if (key.equals(PREF_CUSTOM_MIDDLE_FINAL_SYLLABLES))
		{
			refreshCustomMiddleFinalSyllablesSummary();
		}
		else if (key.equals(PREF_RESIZE_PREFERRED_KEYS))
		{
			refreshListSummary(PREF_RESIZE_PREFERRED_KEYS, "");
		}
		else
		{
			super.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}

	/**
	 * Entries and entry values share one array, so the stored value is the shown name; the summary
	 * is set right away from the current entry or the fallback.
	 */
	private void initListPreference(ListPreference list, String[] values, String defaultValue)
	{
		list.setEntries(values);
		list.setEntryValues(values);
		list.setDefaultValue(defaultValue);
		refreshListSummary(list, defaultValue);
	}

	private void refreshListSummary(String name, String defaultValue)
	{
		ListPreference listPreference = (ListPreference) findPreference(name);
		refreshListSummary(listPreference, defaultValue);
	}

	/**
	 * getEntry gives the label of the current value, and null or empty falls back; for example,
	 * with no key map chosen the summary reads Telex 2.
	 */
	private void refreshListSummary(ListPreference listPreference, String defaultValue)
	{
		CharSequence value = listPreference.getEntry();
		if (value != null && value.length() > 0)
			listPreference.setSummary(value);
		else
			listPreference.setSummary(defaultValue);
	}

	/**
	 * Shows the entered text itself, or the stock summary string when the text is null or empty.
	 */
	private void refreshCustomMiddleFinalSyllablesSummary()
	{
		String Value = customMiddleFinalSyllables.getText();

		if (Value != null && Value.length() > 0)
			customMiddleFinalSyllables.setSummary(Value);
		else
			customMiddleFinalSyllables.setSummary(R.string.custom_middle_final_syllables_summary);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
		case DIALOG_EXPORT_SUCCESS:
			dialog = DialogUtils.createSimpleDialog(this, R.string.preferences_export_success);
			break;
		case DIALOG_EXPORT_FAILED:
			dialog = DialogUtils.createSimpleDialog(this, R.string.preferences_export_failed);
			break;
		case DIALOG_IMPORT_SUCCESS:
			dialog = DialogUtils.createSimpleDialog(this, R.string.preferences_import_success);
			break;
		case DIALOG_IMPORT_FAILED:
			dialog = DialogUtils.createSimpleDialog(this, R.string.preferences_import_failed);
			break;
		case DIALOG_IMPORT_FILE_NOT_FOUND:
			dialog = DialogUtils.createSimpleDialog(this, R.string.preferences_import_file_not_found);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
