package dortazo;

import java.io.File;

/**
 * Java form of .NET's Path helpers.
 */
public final class Path {
	private Path() {
	}

	/**
	 * Joins a directory and a file name with the platform's separator, as Path.Combine.
	 */
	public static String Combine(String directory, String fileName) {
		return new File(directory, fileName).getPath();
	}
}
