/*
 * Suggests dictionary keywords for typed filter strings, matching letters with their marks and
 * tones stripped and case folded. SetTuDien loads the compound-word list and precomputes one
 * acronym per keyword. Filter() then runs each filter through several matching passes in a fixed
 * order: recently used picks, marked prefix, unmarked prefix, acronym, dictionary first word,
 * acronym plus last word, split two words. Each pass appends keyword indexes to one flat result
 * list. A shared BitSet stops a keyword from repeating within one filter. Per-filter offsets let
 * callers map a result position back to its filter.
 */
package telrezo.core;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import dortazo.ArrayList;
import dortazo.Utils;

public final class SuggestionProcessor
{
	private static final int MaxFiltersCount = 3;

	/**
	 * Lookup table indexed by char code that gives each listed letter's lowercase, mark-free form;
	 * every comparison helper below goes through it.
	 */
	public static final char[] UnmarkedLowerLetters;
	static
	{
		char[] letters = " ABCDEGHIJKLMNOPQRSTUVWXZabcdefghijklmnopqrstuvwxyz\u00C1\u00C2\u00CA\u00D3\u00DA\u00DD\u00E0\u00E1\u00E2\u00E3\u00E8\u00E9\u00EA\u00EC\u00ED\u00F2\u00F3\u00F4\u00F5\u00F9\u00FA\u00FD\u0102\u0103\u0110\u0111\u0129\u0169\u01A1\u01B0\u1EA1\u1EA3\u1EA4\u1EA5\u1EA7\u1EA9\u1EAB\u1EAD\u1EAF\u1EB1\u1EB3\u1EB5\u1EB7\u1EB9\u1EBB\u1EBD\u1EBF\u1EC1\u1EC3\u1EC5\u1EC7\u1EC9\u1ECB\u1ECD\u1ECF\u1ED0\u1ED1\u1ED3\u1ED5\u1ED7\u1ED9\u1EDB\u1EDD\u1EDF\u1EE1\u1EE3\u1EE5\u1EE7\u1EE9\u1EEB\u1EED\u1EEF\u1EF1\u1EF3\u1EF5\u1EF7\u1EF9".toCharArray();
		// Sized by the last listed letter, the highest code in the list, so any char above it used
		// as an index throws ArrayIndexOutOfBoundsException, and unlisted chars below it map to 0.
		UnmarkedLowerLetters = new char[letters[letters.length-1] + 1];
		// Lowercasing before stripping makes upper and lower forms share one entry, so the filter
		// side of each comparison must already be lowercase and unmarked.
		for (char c : letters)
			UnmarkedLowerLetters[c] = TV.RemoveSignAndTone(Character.toLowerCase(c));
	}
	
	private String[] _filters;
	public String[] getFilters() { return _filters; }
	public void setFilters(String[] value) { _filters = value; }

	/**
	 * A value of zero or less turns the result limit off, because Filter() only enables checking
	 * when this is positive.
	 */
	private int _maxNumberOfResults;
	public int getMaxNumberOfResults() { return _maxNumberOfResults; }
	public void setMaxNumberOfResults(int value) { _maxNumberOfResults = value; }

	/**
	 * Keyword indexes for all filters, concatenated in filter order.
	 */
	private int[] _results;
	public int[] getResults() { return _results; }
	/**
	 * Offsets into _results: the results for filter i occupy [_resultsIndexes[i],
	 * _resultsIndexes[i + 1]), with one closing offset at the end.
	 */
	private int[] _resultsIndexes;

	private IDictionary _wordDictionary;
	/**
	 * Filters longer than two chars that produced nothing; a later filter starting with any of
	 * them is skipped without searching.
	 */
	private final ArrayList<String> _noResultsKeywords = new ArrayList<String>(6);
	/**
	 * Most recently used keyword indexes per exact filter text, newest first; Filter offers these
	 * before any dictionary scan.
	 */
	private Map<String, java.util.ArrayList<Integer>> _usedKeywords;
	public Map<String,java.util.ArrayList<Integer>> getUsedKeywords() { return _usedKeywords;}
	
	private CompoundWordDictionary _dictionary;
	private char[][] _keywords;
	private char[][] _acronyms;
	/**
	 * Cleared per filter; marks keywords already emitted and also keywords excluded by length, so
	 * later passes skip both.
	 */
	private BitSet _keywordIsAdded;

	private boolean _checkResultsCount;

	public SuggestionProcessor(IDictionary wordDictionary)
	{
		this._wordDictionary = wordDictionary;
		this._usedKeywords = new HashMap<String, java.util.ArrayList<Integer>>();
	}

	/**
	 * Must run before Filter(), which reads _dictionary, _keywords and _acronyms; acronyms[i]
	 * always belongs to keyword i.
	 */
	public void SetTuDien(CompoundWordDictionary compoundWordDictionary)
	{
		this._dictionary = compoundWordDictionary;
		this._keywords = compoundWordDictionary.getStrings();
		char[][] tudien = this._keywords;
		int n = tudien.length;
		_keywordIsAdded = new BitSet(n);
		_acronyms = new char[n][];
		char[][] acros = _acronyms;
		for (int i = 0; i < n; i++)
			acros[i] = GetAcronym(tudien[i]);
	}
	/**
	 * Takes the unmarked first letter of each space-separated word, e.g. "ma buy" gives "mb"; an
	 * empty keyword throws at the first index.
	 */
	private static char[] GetAcronym(char[] str) {
		int i, j, k;
		// A keyword has at most one word per char, so its length bounds the acronym.
		char[] buffer = new char[str.length];
		buffer[0] = UnmarkedLowerLetters[str[0]];
		// Stopping one short of the end means a trailing space never reads past the array, and ++i
		// moves past the letter just taken.
		for (i = 1, j = 1, k = str.length - 1; i < k; i++)
		{
			if (str[i] == ' ')
				buffer[j++] = UnmarkedLowerLetters[str[++i]];
		}

		char[] acronymResult = new char[j];
		System.arraycopy(buffer, 0, acronymResult, 0, j);
		return acronymResult;
	}
	public String GetKeywordText(int keywordIndex)
	{
		return String.copyValueOf(_keywords[keywordIndex]);
	}

	/**
	 * Moves keywordIndex to the front of the filter's list, or inserts it there; if it is already
	 * first, nothing changes, so the list never holds duplicates.
	 */
	public void AddLastUsedKeyword(String filter, int keywordIndex)
	{
		java.util.ArrayList<Integer> used;
		if (_usedKeywords.containsKey(filter))
			used = _usedKeywords.get(filter);

		else
		{
			used = new java.util.ArrayList<Integer>();
			_usedKeywords.put(filter, used);
		}

		int indexOf = used.indexOf(keywordIndex);
		if (indexOf != 0)
		{
			if (indexOf > 0)
				used.remove(indexOf);

			used.add(0, keywordIndex);
		}
	}

	/**
	 * With filters [a, b], where a yields 2 keywords and b yields 1, _results has 3 entries and
	 * _resultsIndexes is [0, 2, 3]; null filters clear both arrays.
	 */
	public void Filter()
	{
		if (_filters != null)
		{
			_checkResultsCount = _maxNumberOfResults > 0;

			String filter;
			ArrayList<Integer> tmpResults = new ArrayList<Integer>();
			ArrayList<Integer> tmpResultsIndexes = new ArrayList<Integer>();

			for (int i=0; i<_filters.length; i++)
			{
				filter = _filters[i];
				// The start offset is recorded even for a skipped filter, which then owns an empty
				// range.
				tmpResultsIndexes.add(tmpResults.size());
				filter = filter.toLowerCase();
				boolean skipFilter = false;

				if (filter.length() > 2)
				{
					for (String keyword : _noResultsKeywords)
					{
						if (filter.startsWith(keyword))
						{
							skipFilter = true;
							break;
						}
					}
				}

				if (!skipFilter)
				{
					// The bitset is cleared per filter, so the same keyword can appear under
					// several filters.
					_keywordIsAdded.clear();
					Filter(tmpResults, filter);
					// Compares against this filter's start offset, so only this filter's output
					// counts as empty.
					if ((filter.length() > 2) && (tmpResults.size() - tmpResultsIndexes.GetLastItem() == 0))
					{
						// With six cached prefixes, the oldest three are dropped before adding, so
						// the cache never exceeds six.
						if (_noResultsKeywords.size() == 6)
						{
							// remove 3 first keywords
							_noResultsKeywords.removeRange(0, 3);
						}
						_noResultsKeywords.add(filter);
					}
					// Limit reached or passed; remaining filters get no start offset, and the closing
					// offset below still bounds the last one processed.
					if (_checkResultsCount && tmpResults.size() >= _maxNumberOfResults)
					{
						break;
					}
				}
			}
			// The closing offset bounds the last processed filter, so GetFilterIndex can use pairs
			// of adjacent entries.
			tmpResultsIndexes.add(tmpResults.size());

			_results = Utils.ToIntArray(tmpResults);
			_resultsIndexes = Utils.ToIntArray(tmpResultsIndexes);
		}
		else
		{
			_results = null;
			_resultsIndexes = null;
		}
	}

	/**
	 * Linear scan over offset pairs; returns -1 when there are no results or resultIndex lies
	 * outside every range.
	 */
	public int GetFilterIndex(int resultIndex)
	{
		if (_resultsIndexes != null)
			for (int i = 0; i <= _resultsIndexes.length - 2; i++)
				if ((resultIndex >= _resultsIndexes[i]) && (resultIndex < _resultsIndexes[i + 1]))
					return i;
		return -1;
	}

	/**
	 * A resultIndex outside all ranges gives index -1 here, and the array access then throws.
	 */
	public String GetFilter(int resultIndex)
	{
		int filterIndex = GetFilterIndex(resultIndex);
		return _filters[filterIndex];
	}

	/**
	 * Returns true once the limit is reached, so callers can stop scanning immediately.
	 */
	private boolean AddKeyword(java.util.ArrayList<Integer> tmpResults, int keywordIndex)
	{
		tmpResults.add(keywordIndex);
		_keywordIsAdded.set(keywordIndex, true);

		if (_checkResultsCount && tmpResults.size() >= _maxNumberOfResults)
			return true;

		return false;
	}

	/**
	 * Passes run in order until the limit: recent picks; then, for marked input, marked prefix
	 * only; for multi-word input, unmarked prefix only; otherwise, for one word, the length
	 * exclusion, exact acronym, Filter2 and acronym prefix, gated by length.
	 */
	private void Filter(java.util.ArrayList<Integer> tmpResults, String filter)
	{
		char[] filterChars = filter.toCharArray();
		int filterCharsLength = filterChars.length, i;
		if (filterCharsLength < 2)
			return;

		// Recent picks skip the bitset test: it was just cleared, and the list holds no
		// duplicates.
		if (_usedKeywords.containsKey(filter))
		{
			for (int x : _usedKeywords.get(filter))
				if (AddKeyword(tmpResults, x))
					return;
		}

		// Only keywords in this index range are scanned, so keywords must be grouped by first
		// letter as the dictionary's range lookup defines.
		CompoundWordDictionary.Range range = _dictionary.GetAlphabetRange(filterChars[0]);
		if (range == null)
			return;

		int firstIndex = range.FirstIndex, lastIndex = range.LastIndex;

		BitSet keywordIsAdded = _keywordIsAdded;
		char[][] keywords = _keywords;

		if (TV.HasAccentedOrSignedLetters(filter))
		{
			// filter has accented or signed letters
			int wordsCount = Utils.Count(filter, ' '),
				lastWordHasAccentedOrSignedLetterIndex;
			if (filter.charAt(filterCharsLength - 1) == ' ')
				wordsCount--;
			lastWordHasAccentedOrSignedLetterIndex = LastWordHasAccentedOrSignedLetter(filter);
			// LastWordHasAccentedOrSignedLetter numbers words from 0, so equality with wordsCount
			// means the final word carries a mark.
			if (wordsCount == 0 || lastWordHasAccentedOrSignedLetterIndex == wordsCount)
			{
				// 1 word, or the last word has accented or signed letters
				for (i = firstIndex; i <= lastIndex; i++)
				{
					if (!keywordIsAdded.get(i) && Utils.startsWithIgnoreCase(keywords[i], filterChars) && AddKeyword(tmpResults, i))
						return;
				}
			}
			else
			{
				// Marks must match exactly in the head of the filter up to the last marked word,
				// while the unmarked tail is compared at the same offset against the keyword with
				// its marks stripped.
				String startOfFilter = FindWordsIncludeLastSpace(filter, lastWordHasAccentedOrSignedLetterIndex + 1);
				char[] startOfFilterChars = startOfFilter.toCharArray();
				int startOfFilterCharLength = startOfFilterChars.length;
				String endOfFilter = filter.substring(startOfFilterCharLength);
				char[] endOfFilterChars = endOfFilter.toCharArray();
				int endOfFilterCharsLength = endOfFilterChars.length;

				for (i = firstIndex; i <= lastIndex; i++)
				{
					if (!keywordIsAdded.get(i) && Utils.startsWithIgnoreCase(keywords[i], startOfFilterChars) && KeywordStartsWith(keywords[i], startOfFilterCharLength, endOfFilterChars, endOfFilterCharsLength) && AddKeyword(tmpResults, i))
						break;
				}
			}
			return;
		}

		// A space in unmarked input switches off acronym and split matching; only a whole-keyword
		// unmarked prefix is tried.
		if (filter.indexOf(' ') >= 0)
		{
			// search filter not accent or sign
			for (i = firstIndex; i <= lastIndex; i++)
			{
				if (!keywordIsAdded.get(i) && KeywordStartsWith(keywords[i], filterChars, filterCharsLength) && AddKeyword(tmpResults, i))
					return;
			}
			return;
		}

		if (filterCharsLength >= 4)
		{
			// filter length >= 4, so skip keywords not longer than filter
			for (i = firstIndex; i <= lastIndex; i++)
			{
				// These keywords are flagged without being added to the results, which hides them
				// from the acronym pass and Filter2.
				if (keywords[i].length <= filterCharsLength)
					keywordIsAdded.set(i, true);
			}
		}

		char[][] acronyms = _acronyms;

		if (filterCharsLength <= 4)
		{
			// add keywords whose acronym exactly matches filter
			for (i = firstIndex; i <= lastIndex; i++)
			{
				if (keywordIsAdded.get(i))
					continue;

				if (Utils.equals(acronyms[i], filterChars, 1))
				{
					if (AddKeyword(tmpResults, i))
						return;
				}
			}
		}

		if (filterCharsLength > 2)
		{
			Filter2(tmpResults, filter, filterChars, firstIndex, lastIndex);
			if (_checkResultsCount && tmpResults.size() >= _maxNumberOfResults)
				return;
		}

		if (filterCharsLength < 4)
		{
			// add keyword, if acronym start with "filter"
			for (i = firstIndex; i <= lastIndex; i++)
			{
				if (keywordIsAdded.get(i))
					continue;

				if (Utils.startsWith(acronyms[i], filterChars, 1))
				{
					if (AddKeyword(tmpResults, i))
						break;
				}
			}
		}
	}

	/**
	 * Runs for unmarked single-word filters longer than two chars; shares the bitset and limit
	 * with Filter, and its passes add their matches in the order below.
	 */
	private void Filter2(java.util.ArrayList<Integer> tmpResults, String filter, char[] filterChars, int firstIndex, int lastIndex)
	{
		int i, len = filterChars.length;

		BitSet keywordIsAdded = _keywordIsAdded;
		char[][] keywords = _keywords;

		// Dictionary words shorter than eight chars first pull in keywords whose whole first word
		// equals the filter, unmarked.
		if (len < 8 && _wordDictionary.Contains(filter))
		{
			// filter is a word in the word dictionary
			for (i = firstIndex; i <= lastIndex; i++)
			{
				if (keywordIsAdded.get(i))
					continue;

				if (FirstWordEquals(keywords[i], filterChars) && AddKeyword(tmpResults, i))
					return;
			}
		}

		char[][] acronyms = _acronyms;

		java.util.ArrayList<Integer> keywordEndsWiths = new java.util.ArrayList<Integer>();
		java.util.ArrayList<Integer> lastWordStartsWiths = new java.util.ArrayList<Integer>();

		for (i = firstIndex; i <= lastIndex; i++)
		{
			if (keywordIsAdded.get(i))
				continue;

			char[] tu = acronyms[i]; 
			if (!Utils.startsWith(filterChars, tu, 1))
			{
				// skip unless acronym of keyword is start of filter
				continue;
			}

			// For filter "mbuy" and keyword "ma buy", the acronym "mb" has length 2, valuelen is
			// 3, and value becomes " buy". The last acronym letter is reused as the first letter
			// of the last word.
			int tulen = tu.length;
			int valuelen = len - tulen + 1;
			char[] value = new char[valuelen + 1];
			value[0] = ' ';
			System.arraycopy(filterChars, tulen - 1, value, 1, valuelen);
			
			if (KeywordEndsWith(keywords[i], value)) // leading " " so only a whole last word matches
			{
				// add keyword has last word ends with
				// given "mb" ==> add: "ma buy"
				keywordEndsWiths.add(i);
			}
			else if (LastWordStartsWith(keywords[i], value))
			{
				// given "mb" ==> add: "ma buông"
				lastWordStartsWiths.add(i);
			}
		}

		// Ends-with matches come before starts-with matches, and both are appended without a limit
		// check, so the size can pass the limit; the test below and the caller's >= tests handle
		// that.
		for (int index : keywordEndsWiths)
		{
			tmpResults.add(index);
			_keywordIsAdded.set(index, true);
		}
		for (int index : lastWordStartsWiths)
		{
			tmpResults.add(index);
			_keywordIsAdded.set(index, true);
		}

		if (!_checkResultsCount || tmpResults.size() < _maxNumberOfResults)
		{
			for (i = firstIndex; i <= lastIndex; i++)
			{
				if (keywordIsAdded.get(i))
					continue;

				char[] keywordTemp = keywords[i];

				// Searching from position 1 finds the first space after the first letter;
				// secondWordStart points just past it.
				int secondWordStart = Utils.indexOf(keywordTemp, 1, ' ') + 1;

				// j is how many filter chars go to the first word, capped by 8, the filter length
				// and secondWordStart. For "mabu" against "ma buy", the cap is 3, so only j = 2 is
				// tried: "ma" and then "bu" match.
				int maxOfMaxLen = 8;
				if (maxOfMaxLen > len)
					maxOfMaxLen = len;
				if (maxOfMaxLen > secondWordStart)
					maxOfMaxLen = secondWordStart;

				for (int j = 2; j < maxOfMaxLen; j++)
				{
					if (MatchTwoWords(keywordTemp, filterChars, j, secondWordStart))
					{
						if (AddKeyword(tmpResults, i))
							return;

						// Only the first working split adds the keyword, so it is added once.
						break;
					}
				}
			}

			// Last resort: the keyword, stripped of marks, simply starts with the filter.
			for (i = firstIndex; i <= lastIndex; i++)
			{
				if (keywordIsAdded.get(i))
					continue;

				if (KeywordStartsWith(keywords[i], filterChars, len))
				{
					if (AddKeyword(tmpResults, i))
						return;
				}
			}
		}
	}

	/**
	 * The keyword side is stripped through the table, and the filter char is taken as already
	 * unmarked lowercase.
	 */
	private static boolean KeywordCharEquals(char keywordChar, char filterChar)
	{
		return UnmarkedLowerLetters[keywordChar] == filterChar;
	}

	private static boolean KeywordEquals(String keyword, String filter)
	{
		if (keyword.length() != filter.length())
			return false;

		int filterLength = filter.length();
		for (int i = 0; i < filterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword.charAt(i)] != filter.charAt(i))
				return false;
		}

		return true;
	}

	/**
	 * Needs firstWordFilterLength to be at most secondWordStart, as the caller's cap ensures, so
	 * the first loop stays inside the keyword.
	 */
	private static boolean MatchTwoWords(char[] keyword, char[] filterChars, int firstWordFilterLength, int secondWordStart)
	{
		int keywordLength = keyword.length,
			secondWordFilterLength = filterChars.length - firstWordFilterLength,
			keywordSecondPartLength = keywordLength - secondWordStart;

		if (keywordSecondPartLength < secondWordFilterLength)
			return false;

		int i;

		for (i = 0; i < firstWordFilterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword[i]] != filterChars[i])
			{
				return false;
			}
		}

		for (i = 0; i < secondWordFilterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword[i + secondWordStart]] != filterChars[i + firstWordFilterLength])
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Both strings must be at least filterLength long; only that prefix is compared.
	 */
	private static boolean KeywordEquals(String keyword, String filter, int filterLength)
	{
		if ((keyword.length() < filterLength) || (filter.length() < filterLength))
			return false;

		for (int i = 0; i < filterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword.charAt(i)] != filter.charAt(i))
				return false;
		}

		return true;
	}

	private static boolean KeywordStartsWith(char[] keyword, char[] filterChars, final int filterLength)
	{
		if (keyword.length < filterLength)
			return false;

		for (int i = 0; i < filterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword[i]] != filterChars[i])
				return false;
		}

		return true;
	}

	/**
	 * Compares the filter against the keyword starting at offset, with a bounds check relative to
	 * that offset.
	 */
	private static boolean KeywordStartsWith(char[] keyword, int offset,
		char[] filterChars, final int filterLength)
	{
		if (keyword.length - offset < filterLength)
			return false;

		for (int i = 0; i < filterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword[i+offset]] != filterChars[i])
				return false;
		}

		return true;
	}

	private static boolean KeywordStartsWith(String keyword, char[] filterChars, final int filterLength)
	{
		if (keyword.length() < filterLength)
			return false;

		for (int i = 0; i < filterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword.charAt(i)] != filterChars[i])
				return false;
		}

		return true;
	}

	private static boolean KeywordEndsWith(String keyword, String value)
	{
		int keywordLength = keyword.length(),
			valueLength = value.length();

		if (keywordLength < valueLength)
			return false;

		int start = keywordLength - valueLength;

		for (int i = 0; i < valueLength; i++)
		{
			if (UnmarkedLowerLetters[keyword.charAt(start + i)] != value.charAt(i))
				return false;
		}
		return true;
	}

	/**
	 * Value must be stripped lowercase; a leading space in value forces a word boundary in the
	 * keyword.
	 */
	private static boolean KeywordEndsWith(char[] keyword, char[] value)
	{
		int keywordLength = keyword.length,
			valueLength = value.length;

		if (keywordLength < valueLength)
			return false;

		int start = keywordLength - valueLength;

		for (int i = 0; i < valueLength; i++)
		{
			if (UnmarkedLowerLetters[keyword[start + i]] != value[i])
				return false;
		}
		return true;
	}

	/**
	 * With no space, lastIndexOf gives -1 and the whole string is returned.
	 */
	private static String FindLastWord(String str)
	{
		int index = str.lastIndexOf(' ');
		return str.substring(index + 1);
	}

	/**
	 * With no space, the whole string is returned.
	 */
	private static String FindSecondWord(String str)
	{
		return str.substring(str.indexOf(' ') + 1);
	}

	/**
	 * True only when the keyword's first space sits exactly at str.length and every letter before
	 * it matches.
	 */
	private static boolean FirstWordEquals(char[] keyword, char[] str)
	{
		int index = Utils.indexOf(keyword, ' ');

		if (index != str.length)
			return false;

		for (int i = 0; i < index; i++)
		{
			if (UnmarkedLowerLetters[keyword[i]] != str[i])
				return false;
		}

		return true;
	}

	/**
	 * Comparison starts at the last space itself, so str must begin with a space, as in " buy".
	 */
	private static boolean LastWordEquals(char[] keyword, char[] str)
	{
		int index = Utils.lastIndexOf(keyword, ' ') ;
		int filterLength = str.length;

		if (keyword.length - index != filterLength)
			return false;

		for (int i = 0; i < filterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword[index + i]] != str[i])
				return false;
		}

		return true;
	}

	/**
	 * Like LastWordEquals but prefix-only: for value " buo", "ma buông" matches because " buô"
	 * strips to " buo".
	 */
	private static boolean LastWordStartsWith(char[] keyword, char[] str)
	{
		int index = Utils.lastIndexOf(keyword, ' ');
		int filterLength = str.length;

		if (keyword.length - index < filterLength)
			return false;

		for (int i = 0; i < filterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword[index + i]] != str[i])
				return false;
		}

		return true;
	}

	/**
	 * Offset is just past the first space; with no space, indexOf gives -1, the offset is 0, and
	 * the whole keyword is compared.
	 */
	private static boolean SecondWordEquals(String keyword, String str)
	{
		int offset = keyword.indexOf(' ') + 1;

		if (keyword.length() - offset != str.length())
			return false;

		for (int i = 0; i < str.length(); i++)
		{
			if (UnmarkedLowerLetters[keyword.charAt(offset + i)] != str.charAt(i))
				return false;
		}

		return true;
	}

	private static boolean SecondWordStartsWith(String keyword, String str)
	{
		int offset = keyword.indexOf(' ') + 1;
		int filterLength = str.length();

		if (keyword.length() - offset < filterLength)
			return false;

		for (int i = 0; i < filterLength; i++)
		{
			if (UnmarkedLowerLetters[keyword.charAt(offset + i)] != str.charAt(i))
				return false;
		}

		return true;
	}

	/**
	 * Returns the 0-based word number, counted in spaces, of the last marked letter, or -1 if
	 * none; "mà bu" gives 0 and "ma bù" gives 1.
	 */
	private static int LastWordHasAccentedOrSignedLetter(String str)
	{
		int index = -1, space = 0;
		int strlen = str.length();
		for (int i = 0; i < strlen; i++)
		{
			char c = str.charAt(i);
			if (c == ' ')
			{
				space++;
			}
			else if (TV.IsAccentedOrSignedLetter(c))
			{
				index = space;
			}
		}
		return index;
	}

	/**
	 * Returns the prefix of str that ends where Utils.IndexOfEx places the num-th space search.
	 */
	private static String FindWordsIncludeLastSpace(String str, int num)
	{
		int index = Utils.IndexOfEx(str, ' ', num);
		return str.substring(0, index);
	}
}
