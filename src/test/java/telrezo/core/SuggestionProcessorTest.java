/*
 * Tests SuggestionProcessor over a dictionary that CompoundWordDictionaryManager builds from a
 * lambda supplying keyword char arrays. load builds and attaches the dictionary. count sets the
 * result limit and the filters, runs Filter and returns how many results came back.
 */
package telrezo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SuggestionProcessorTest {

	private static SuggestionProcessor load(String... keywords) {
		char[][] strings = new char[keywords.length][];
		for (int i = 0; i < keywords.length; i++)
			strings[i] = keywords[i].toCharArray();
		// Init must run before getDictionary is read, or the processor would get an unloaded
		// dictionary.
		CompoundWordDictionaryManager manager = new CompoundWordDictionaryManager(() -> strings);
		manager.Init();
		SuggestionProcessor p = new SuggestionProcessor(s -> false);
		p.SetTuDien(manager.getDictionary());
		return p;
	}

	/**
	 * The limit and filters are set before Filter, which produces the results read afterwards.
	 */
	private static int count(SuggestionProcessor p, int max, String... filters) {
		p.setMaxNumberOfResults(max);
		p.setFilters(filters);
		p.Filter();
		return p.getResults().length;
	}

	@Test
	public void keywordsOfManyWordsLoadAndAProviderWithNoWordsLoadsNothing() {
		// A five-word keyword is loaded whole and matched by its first word, so one result.
		assertEquals(1, count(load("một hai ba bốn năm"), 24, "một"));

		// A provider returning null makes Init report false and leaves the dictionary's strings
		// null.
		CompoundWordDictionaryManager manager = new CompoundWordDictionaryManager(() -> null);
		assertFalse(manager.Init());
		assertNull(manager.getDictionary().getStrings());
	}

	@Test
	public void filtersStopOnceTheLimitIsPassed() {
		// "mbuy" ends all three at once, past the limit of 2, so "mb" adds no more.
		assertEquals(3, count(load("ma buy", "mi buy", "mo buy"), 2, "mbuy", "mb"));
	}
}
