/*
 * Supplies a fixed app data directory path, computed on first request and cached after that.
 */
package telrezo.platform;

public class UserDataService implements IUserDataService
{
	private String _directory;

	public final String getDirectory()
	{
		if (_directory == null)
		{
			_directory = GetDirectory();
		}
		return _directory;
	}

	private String GetDirectory()
	{
		return "/data/data/TelreZo.Android/";
	}
}
