package dortazo.ime.telrezo;

import telrezo.core.IClipboardService;

/**
 * An empty clipboard service implementation
 */
public class NullClipboardService implements IClipboardService
{
	@Override
	public String ClipboardGetText()
	{
		return null;
	}
}
