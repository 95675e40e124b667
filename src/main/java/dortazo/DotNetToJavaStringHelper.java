package dortazo;

/**
 * Java forms of .NET string helpers.
 */
public final class DotNetToJavaStringHelper {
	private DotNetToJavaStringHelper() {
	}

	/**
	 * True when the string is null or has no characters, as String.IsNullOrEmpty.
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
