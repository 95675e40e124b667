/*
 * Supplies default hot keys as SequenceHotKey objects: delete word is left Shift plus Delete and
 * undo is left Shift plus Space. The other four kinds return null.
 */
package dortazo.ime.telrezo;

import telrezo.platform.IHotKey;
import telrezo.platform.IStandardHotKeysFactory;

public class StandardHotKeysFactory implements IStandardHotKeysFactory
{
	@Override
	public IHotKey CreateSwitchHotKey()
	{
		return null;
	}

	@Override
	public IHotKey CreateDeleteWordHotKey()
	{
		// The key code comes first, and the codes after it form the modifier sequence.
		return new SequenceHotKey(
				android.view.KeyEvent.KEYCODE_DEL,
				android.view.KeyEvent.KEYCODE_SHIFT_LEFT);
	}

	@Override
	public IHotKey CreateUndoHotKey()
	{
		return new SequenceHotKey(
				android.view.KeyEvent.KEYCODE_SPACE,
				android.view.KeyEvent.KEYCODE_SHIFT_LEFT);
	}

	@Override
	public IHotKey CreateClearStateHotKey()
	{
		return null;
	}

	@Override
	public IHotKey CreateAcceptSuggestionHotKey()
	{
		return null;
	}

	@Override
	public IHotKey CreateConvertCodeMapHotKey()
	{
		return null;
	}
}
