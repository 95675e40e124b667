/*
 * Converts a SequenceHotKey to and from its stored text: decimal key codes separated by single
 * spaces, modifiers first, then the normal key if there is one. For example, modifiers
 * [KEYCODE_SHIFT_LEFT] with key KEYCODE_DEL is written as 59 67, and parsing 59 67 gives the same
 * hot key back.
 */
package dortazo.ime.telrezo;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class SequenceHotKeyFormatter
{
	public static HashMap<String, Integer> ModifierKeyLabelMap = new HashMap<String, Integer>() {{
		put("Shift", KeyEvent.KEYCODE_SHIFT_LEFT);
		put("Alt", KeyEvent.KEYCODE_ALT_LEFT);
	}};

	public static HashMap<String, Integer> KeyLabelMap = new HashMap<String, Integer>() {{
		put("Space", KeyEvent.KEYCODE_SPACE);
		put("Enter", KeyEvent.KEYCODE_ENTER);
		put("Tab", KeyEvent.KEYCODE_TAB);
		put("Delete", KeyEvent.KEYCODE_DEL);
	}};

	public static SequenceHotKey parse(String data)
	{
		// Every number found in modifierKeyLabels becomes a modifier, kept in order; any other
		// number becomes the key, so the last one wins. Tokens that are not numbers, such as the
		// one from an empty string, are printed and skipped, which leaves KEYCODE_UNKNOWN.
		String[] splitted = data.split(" ");
		ArrayList<Integer> modifiers = new ArrayList<Integer>();
		int key = KeyEvent.KEYCODE_UNKNOWN;
		for (String keyCodeString : splitted)
		{
			try
			{
				int keyCode = Integer.parseInt(keyCodeString);
				if (modifierKeyLabels.containsKey(keyCode))
					modifiers.add(keyCode);
				else
					key = keyCode; // last key (there's usually only 1 normal character)
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return new SequenceHotKey(key, modifiers.toArray(new Integer[modifiers.size()]));
	}

	public static String toString(SequenceHotKey hotKey)
	{
		StringBuilder sb = new StringBuilder();
		for (int keyCode : hotKey.ModifierSequence)
		{
			sb.append(String.valueOf(keyCode));
			sb.append(' ');
		}

		// With no normal key the trailing space is dropped, so three left Shifts become 59 59 59
		// and an empty sequence becomes an empty string.
		if (hotKey.Key == KeyEvent.KEYCODE_UNKNOWN)
		{
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
		}
		else
			sb.append(String.valueOf(hotKey.Key));
		return sb.toString();
	}

	private static HashMap<Integer, String> specialKeyLabels = new HashMap<Integer, String>() {{
		put(KeyEvent.KEYCODE_SPACE, "Space");
		put(KeyEvent.KEYCODE_ENTER, "Enter");
		put(KeyEvent.KEYCODE_TAB, "Tab");
		put(KeyEvent.KEYCODE_DEL, "Delete");
	}};

	/**
	 * Decides which codes parse treats as modifiers; left and right variants both count.
	 */
	private static HashMap<Integer, String> modifierKeyLabels = new HashMap<Integer, String>() {{
		put(KeyEvent.KEYCODE_SHIFT_LEFT, "Shift");
		put(KeyEvent.KEYCODE_SHIFT_RIGHT, "Shift");
		put(KeyEvent.KEYCODE_ALT_LEFT, "Alt");
		put(KeyEvent.KEYCODE_ALT_RIGHT, "Alt");
	}};
}
