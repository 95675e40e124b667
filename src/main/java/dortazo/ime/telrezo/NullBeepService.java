package dortazo.ime.telrezo;

import telrezo.platform.IBeepService;

/**
 * An empty beep service implementation
 */
public class NullBeepService implements IBeepService
{
	@Override
	public void Beep(int beepSound)
	{
	}
}
