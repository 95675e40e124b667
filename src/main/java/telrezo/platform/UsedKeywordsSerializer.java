/*
 * Saves and restores the processor's used-keyword map, from keyword to a list of ints, in one file
 * under the user data directory. The file is a sequence of chars: the entry count, then for each
 * entry the keyword length, the keyword, the list size and each value. Both public methods catch
 * every exception, so failures never reach the caller.
 */
package telrezo.platform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;

import dortazo.Path;

public class UsedKeywordsSerializer implements IUsedKeywordsSerializer
{
	private IUserDataService _userDataService;

	public UsedKeywordsSerializer(IUserDataService userDataService)
	{
		_userDataService = userDataService;
	}

	public final void Serialize(Map<String, ArrayList<Integer>> dictionary)
	{
		// An empty map writes nothing, so an existing file is kept.
		if (!dictionary.isEmpty())
		{
			String usedKeywordsFile = GetUsedKeywordsFile();
			String directoryName = _userDataService.getDirectory();

			try
			{
				if (!new File(directoryName).isDirectory())
				{
					// mkdir creates only the last level of the path.
					new File(directoryName).mkdir();
				}
				Serialize(dictionary, usedKeywordsFile);
			}
			catch (Exception e)
			{
				// do nothing
			}
		}
	}

	private void Serialize(Map<String, ArrayList<Integer>> dictionary, String file) throws Exception
	{
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
		BufferedWriter writer = new BufferedWriter(outputStreamWriter);
		try
		{
			// counts, lengths and values are each written as a single char
			writer.write(dictionary.size());

			for (java.util.Map.Entry<String, ArrayList<Integer>> entry : dictionary.entrySet())
			{
				String keyword = entry.getKey();
				// write(int) keeps only the low 16 bits, so each count, length or value must lie
				// in 0 to 65535 to read back the same.
				writer.write(keyword.length());
				writer.write(keyword);
				writer.write(entry.getValue().size());
				for (int i : entry.getValue())
				{
					writer.write(i);
				}
			}
		}
		finally
		{
			// Closing the writer first flushes its buffered chars into the streams beneath it.
			writer.close();
			outputStreamWriter.close();
			fileOutputStream.close();
		}
	}

	public final void Deserialize(Map<String, ArrayList<Integer>> dictionary)
	{
		// The map is cleared first, so a missing file yields an empty map, and a failed read keeps
		// the entries read before the failure.
		dictionary.clear();

		String file = GetUsedKeywordsFile();
		if (new File(file).isFile())
		{
			try
			{
				Deserialize(dictionary, file);
			}
			catch (Exception e)
			{
				//do nothing
			}
		}
	}

	private void Deserialize(Map<String, ArrayList<Integer>> dictionary, String file) throws Exception
	{
		File f = new File(file);
		if (f.exists())
		{
			FileInputStream fileInputStream = new FileInputStream(file);
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
			try
			{
				// read() returns -1 at end of file, so an empty file runs no iterations.
				int keywordsCount = inputStreamReader.read();
				for (int i = 1; i <= keywordsCount; i++)
				{
					int keywordLength = inputStreamReader.read();
					char[] keyword = new char[keywordLength];
					inputStreamReader.read(keyword, 0, keywordLength);
					int usedKeywordsCount = inputStreamReader.read();
					ArrayList<Integer> list = new ArrayList<Integer>();
					for (int j = 1; j <= usedKeywordsCount; j++)
					{
						list.add(inputStreamReader.read());
					}
					dictionary.put(new String(keyword), list);
				}
			}
			finally
			{
				inputStreamReader.close();
				fileInputStream.close();
			}
		}
	}

	private String GetUsedKeywordsFile()
	{
		return Path.Combine(_userDataService.getDirectory(), "Suggestion_UsedKeywords.dat");
	}
}
