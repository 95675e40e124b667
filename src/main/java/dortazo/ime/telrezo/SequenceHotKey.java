/*
 * Holds one normal key code plus an ordered list of modifier codes; a Key of KEYCODE_UNKNOWN means
 * the hot key has modifiers only.
 */
package dortazo.ime.telrezo;

import telrezo.platform.IHotKey;

final class SequenceHotKey implements IHotKey
{
	public SequenceHotKey(int key, Integer... modifiers)
	{
		Key = key;
		ModifierSequence = modifiers;
	}

	@Override
	public boolean equals(IHotKey obj)
	{
		if (obj.getClass() == SequenceHotKey.class)
		{
			Integer[] compareTo = ((SequenceHotKey) obj).ModifierSequence;
			if (ModifierSequence.length == compareTo.length)
			{
				for (int i = 0; i < compareTo.length; i++)
				{
					if (ModifierSequence[i] != compareTo[i])
						return false;
				}

				return Key == ((SequenceHotKey) obj).Key;
			}
		}

		return false;
	}

	public int Key;
	public Integer[] ModifierSequence;
}
