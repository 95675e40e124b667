/*
 * Edits one SequenceHotKey in a dialog. The modifier field collects Shift and Alt presses into the
 * modifiers list, and the key field holds one normal key; both work through custom KeyListeners
 * rather than typed text. load fills that working state and both fields from a hot key.
 * onDialogClosed persists the state in SequenceHotKeyFormatter's text form, but only on a positive
 * result. The summary is rebuilt from the persisted string each time it is asked for.
 */
package dortazo.ime.telrezo;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import dortazo.Utils;

public class SequenceHotKeyPreference extends DialogPreference
{
	/**
	 * Listeners return false for these keys, so they keep their usual system effect and are never
	 * recorded.
	 */
	private static int[] reservedKeys = { KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH,
			KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_CALL, KeyEvent.KEYCODE_ENDCALL,
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN 
		};

	/**
	 * Used by the Default button; IMESettings assigns it after the preference is found.
	 */
	public SequenceHotKey defaultValue;

	private static KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.ALPHA);

	public SequenceHotKeyPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setDialogLayoutResource(R.layout.sequence_hotkey_preference);
	}

	@Override
	protected View onCreateDialogView()
	{
		View view = super.onCreateDialogView();

		editTextModifier = (EditText) view.findViewById(R.id.editTextModifier);
		editTextModifier.setKeyListener(new ModifierKeyListener());

		editTextKey = (EditText) view.findViewById(R.id.editTextKey);
		editTextKey.setKeyListener(new NormalKeyListener());

		Button buttonDefault = (Button) view.findViewById(R.id.buttonDefault);
		buttonDefault.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only fills the working state and the fields; nothing is saved until the dialog
				// is confirmed.
				load(defaultValue);
			}
		});

		Button buttonClear = (Button) view.findViewById(R.id.buttonClear);
		buttonClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Parsing an empty string yields no modifiers and KEYCODE_UNKNOWN, which blanks
				// both fields.
				loadSetting("");
			}
		});

		// Loading the persisted value last replaces whatever an earlier cancelled edit left in
		// modifiers and key.
		String s = getPersistedString("");			
		loadSetting(s);
		
		return view;
	}
	
	private void loadSetting(String s)
	{
		SequenceHotKey hotKey = SequenceHotKeyFormatter.parse(s);
		load(hotKey);		
	}
	
	private void load(SequenceHotKey hotKey)
	{
		// Cleared first so the list holds exactly the hot key's modifiers, in order.
		modifiers.clear();
		modifiers.addAll(Arrays.asList(hotKey.ModifierSequence));
		key = hotKey.Key;

		StringBuilder sb = new StringBuilder();
		for (int keyCode : modifiers)
		{
			sb.append(modifierKeyLabels.get(keyCode));
			sb.append(' ');
		}
		editTextModifier.setText(sb.toString().trim());

		if (key == KeyEvent.KEYCODE_UNKNOWN)
			// no normal key set
			editTextKey.setText("");
		else
			editTextKey.setText(getKeyLabel(key));

		editTextModifier.setSelection(editTextModifier.length());
		editTextKey.setSelection(editTextKey.length());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult)
		{
			// For example, modifiers [KEYCODE_SHIFT_LEFT] and key KEYCODE_SPACE are stored as 59
			// 62.
			String s = SequenceHotKeyFormatter.toString(new SequenceHotKey(key, modifiers
					.toArray(new Integer[modifiers.size()])));
			persistString(s);
			notifyChanged();
		}
	}

	@Override
	public CharSequence getSummary()
	{
		String s = getPersistedString("");
		return s == null ? "" : getSummary(SequenceHotKeyFormatter.parse(s));
	}

	/**
	 * Turns 59 67 into Shift Delete; with no normal key the trailing space is kept, as in Shift
	 * Shift Shift followed by a space.
	 */
	public static CharSequence getSummary(SequenceHotKey hotKey)
	{
		StringBuilder sb = new StringBuilder();
		for (int keyCode : hotKey.ModifierSequence)
		{
			sb.append(modifierKeyLabels.get(keyCode));
			sb.append(' ');
		}
		if (hotKey.Key != KeyEvent.KEYCODE_UNKNOWN)
			sb.append(getKeyLabel(hotKey.Key));
		return sb;

	}

	/**
	 * Uses named labels for the four special keys; any other key gets its single display character
	 * from the ALPHA key map.
	 */
	private static String getKeyLabel(int key)
	{
		if (specialKeyLabels.containsKey(key))
			return specialKeyLabels.get(key);
		return String.valueOf(keyCharacterMap.getDisplayLabel(key));
	}

	/**
	 * Working state shared by load, both listeners and onDialogClosed.
	 */
	private ArrayList<Integer> modifiers = new ArrayList<Integer>();
	private int key = KeyEvent.KEYCODE_UNKNOWN;
	EditText editTextModifier;
	EditText editTextKey;

	private static HashMap<Integer, String> specialKeyLabels = new HashMap<Integer, String>() {{
		put(KeyEvent.KEYCODE_SPACE, "Space");
		put(KeyEvent.KEYCODE_ENTER, "Enter");
		put(KeyEvent.KEYCODE_TAB, "Tab");
		put(KeyEvent.KEYCODE_DEL, "Delete");
	}};

	/**
	 * Keys that are neither modifiers, reserved nor Delete are swallowed without changing
	 * anything.
	 */
	private final class ModifierKeyListener implements KeyListener
	{
		@Override
		public int getInputType()
		{
			return 0;
		}

		@Override
		public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event)
		{
			if (!Utils.contains(reservedKeys, keyCode))
			{
				int len = text.length();
				if (modifierKeyLabels.containsKey(keyCode))
				{
					modifiers.add(keyCode);
					// Adds a separating space only when the field is not empty and does not
					// already end in one.
					if (len > 0 && text.charAt(len - 1) != ' ')
						text.append(' ');
					text.append(modifierKeyLabels.get(keyCode));
				}
				// Delete key removes the last modifier
				else if (keyCode == KeyEvent.KEYCODE_DEL && modifiers.size() > 0)
				{
					modifiers.remove(modifiers.size() - 1);
					// Removes the last word: for Shift Alt the last space is at index 5, so Alt is
					// cut off. For a single Shift there is no space, so the start becomes 0 and
					// the field empties.
					String s = text.toString().trim();
					if (s.length() > 0)
					{
						int lastSpace = s.lastIndexOf(' ');
						if (lastSpace < 0)
							lastSpace = 0;
						text.replace(lastSpace, len, "");
					}
				}
				((EditText) view).setSelection(text.length());
				return true;
			}
			return false;
		}

		@Override
		public boolean onKeyOther(View view, Editable text, KeyEvent event)
		{
			return false;
		}

		@Override
		public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event)
		{
			// Consumes the key-up of every key whose key-down it consumed.
			return !Utils.contains(reservedKeys, keyCode);
		}

		@Override
		public void clearMetaKeyState(View view, Editable content, int states)
		{
		}
	}

	private final class NormalKeyListener implements KeyListener
	{
		@Override
		public int getInputType()
		{
			return 0;
		}

		@Override
		public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event)
		{
			if (!Utils.contains(reservedKeys, keyCode))
			{
				// Each press replaces the previous key; a modifier press clears the key and leaves
				// the field empty.
				text.clear();
				if (modifierKeyLabels.containsKey(keyCode))
					key = KeyEvent.KEYCODE_UNKNOWN;
				else
				{
					key = keyCode;
					text.append(getKeyLabel(keyCode));
				}
				((EditText) view).setSelection(text.length());
				return true;
			}
			return false;
		}

		@Override
		public boolean onKeyOther(View view, Editable text, KeyEvent event)
		{
			return false;
		}

		@Override
		public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event)
		{
			// Unlike in the modifier listener, key-ups of modifiers are not consumed here.
			return !Utils.contains(reservedKeys, keyCode) && 
				!modifierKeyLabels.containsKey(keyCode);
		}

		@Override
		public void clearMetaKeyState(View view, Editable content, int states)
		{
		}
	}

	/**
	 * Holds the same codes as the formatter's modifier map, which parse uses to sort stored codes,
	 * so the two maps must change together.
	 */
	private static HashMap<Integer, String> modifierKeyLabels = new HashMap<Integer, String>() {{
		put(KeyEvent.KEYCODE_SHIFT_LEFT, "Shift");
		put(KeyEvent.KEYCODE_SHIFT_RIGHT, "Shift");
		put(KeyEvent.KEYCODE_ALT_LEFT, "Alt");
		put(KeyEvent.KEYCODE_ALT_RIGHT, "Alt");
	}};
}
