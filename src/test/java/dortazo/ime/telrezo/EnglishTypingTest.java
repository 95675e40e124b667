/*
 * Types English through ImeHarness and checks the suggestion strip, the period from a double space
 * and capitals at sentence starts.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.UserDictionary.Words;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import dortazo.ime.DictionaryTest;

@RunWith(RobolectricTestRunner.class)
public class EnglishTypingTest {

	@Test
	public void stripOffersWordsStartingWithTheTypedLettersAndATapTypesOne() {
		// Registers the test words provider under the user dictionary authority, so that
		// Words.addWord below has somewhere to write.
		Robolectric.buildContentProvider(DictionaryTest.WordsProvider.class).create(
				android.provider.UserDictionary.AUTHORITY);
		Words.addWord(RuntimeEnvironment.getApplication(), "thrumbo", 250, null, Locale.getDefault());
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "en_US");
		h.type("thr");
		assertEquals("thr", h.text());
		List<CharSequence> words = h.strip().getSuggestions();
		// The typed text comes first, followed by completions from both the built-in words and the
		// user dictionary.
		assertEquals("thr", words.get(0));
		assertTrue(words.toString(), words.contains("three") && words.contains("thrumbo"));
		h.pick("three");
		assertEquals("three", h.text());
	}

	@Test
	public void stripShowsPunctuationOnceNoWordIsTyped() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "en_US");
		h.type("hi ");
		assertTrue(h.strip().getSuggestions().contains("?"));
		h.pick("?");
		// Picking punctuation after a finished word puts it before the typed space and keeps a
		// space after it.
		assertEquals("hi? ", h.text());
	}

	@Test
	public void twoSpacesAfterAWordBecomeAPeriod() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "en_US");
		h.type("hi  ");
		assertEquals("hi. ", h.text());
	}

	@Test
	public void autoCapsGivesACapitalAfterASentenceEnd() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
				"InputLanguage", "en_US");
		h.type("hi. ok");
		// The first word is capitalised at the start of the field and the second after ". ".
		assertEquals("Hi. Ok", h.text());
	}
}
