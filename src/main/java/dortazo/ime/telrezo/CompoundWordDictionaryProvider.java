/*
 * Reads the compound-word list from a raw resource into an array of char arrays: the first line
 * holds the entry count, and each following line becomes one entry. Any exception is printed and
 * swallowed, so the result is null if reading fails before the array is allocated, or partly
 * filled if it fails later.
 */
package dortazo.ime.telrezo;

import android.content.Context;

import telrezo.core.ICompoundWordDictionaryProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CompoundWordDictionaryProvider implements ICompoundWordDictionaryProvider
{
	private Context context;

	public CompoundWordDictionaryProvider(Context context)
	{
		this.context = context;
	}

	@Override
	public char[][] getStrings()
	{
		char[][] strings = null;
		try
		{
			InputStream inputStream = context.getResources().openRawResource(R.raw.tudientughep);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
			try
			{
				int count = Integer.parseInt(bufferedReader.readLine());
				strings = new char[count][];
				for (int i = 0; i < count; i++)
				{
					strings[i] = bufferedReader.readLine().toCharArray();
				}
			}
			finally
			{ // ensure the readers are closed
				bufferedReader.close();
				inputStreamReader.close();
				inputStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strings;
	}
}
