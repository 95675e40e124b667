/*
 * Tests the word sources behind suggestions, using the app's raw resources under Robolectric:
 * BinaryDictionary built from R.raw.vn and R.raw.main, UserDictionary read through a content
 * provider, the compound word list from CompoundWordDictionaryProvider, and SuggestionProcessor
 * combining the vn dictionary with compound words. Each test builds its own objects. Only
 * userDictionaryPicksUpAddedWord registers WordsProvider, so userDictionaryWithoutProviderIsEmpty
 * runs with no user dictionary provider.
 */
package dortazo.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.UserDictionary.Words;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import dortazo.ime.telrezo.CompoundWordDictionaryProvider;
import dortazo.ime.telrezo.R;
import telrezo.core.CompoundWordDictionary;
import telrezo.core.CompoundWordDictionaryManager;
import telrezo.core.SuggestionProcessor;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Stands in for Android's user dictionary provider: keeps inserted words in memory. */
    public static class WordsProvider extends ContentProvider {
        private final List<String> mWords = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Projection, selection and sort order are ignored, so rows come back in insertion
            // order and the frequency ordering of UserDictionary is not exercised here.
            MatrixCursor cursor = new MatrixCursor(new String[] { Words.WORD });
            for (String word : mWords) {
                cursor.addRow(new Object[] { word });
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mWords.add(values.getAsString(Words.WORD));
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private BinaryDictionary vn() {
        return new BinaryDictionary(mContext, new int[] { R.raw.vn }, 1);
    }

    @Test
    public void vnSyllablesGiveNextLetters() {
        BinaryDictionary dictionary = vn();
        String next = dictionary.getNextLetters("vie");
        // Only the presence of 't' and 'n' among the letters after "vie" is checked, not their
        // order or any other letters.
        assertTrue(next, next.indexOf('t') >= 0 && next.indexOf('n') >= 0);
        assertEquals("", dictionary.getNextLetters("xyzq"));
        assertTrue(dictionary.isValidWord("viet"));
        assertFalse(dictionary.Contains("xyzq"));
    }

    @Test
    public void mainWordsComeMostFrequentFirst() {
        BinaryDictionary dictionary = new BinaryDictionary(mContext, new int[] { R.raw.main }, 1);
        // The capitalised prefix "Th" still matches lower-case words, and the three results must
        // come out in this exact order.
        assertEquals(Arrays.asList("the", "that", "this"), dictionary.getWords("Th", 3));
    }

    @Test
    public void userDictionaryPicksUpAddedWord() {
        Robolectric.buildContentProvider(WordsProvider.class).create(
                android.provider.UserDictionary.AUTHORITY);
        UserDictionary dictionary = new UserDictionary(mContext);
        // This first lookup reads the still-empty provider and caches an empty list.
        assertEquals("", dictionary.getNextLetters("vie"));

        Words.addWord(mContext, "Việt", 250, null, Locale.getDefault());
        // "Việt" is stored under the key "viet", and the letter at index 3, after the three prefix
        // letters, is 't'.
        assertEquals("t", dictionary.getNextLetters("vie"));
        // The word comes back as written, with its marks, although the prefix "viet" has none.
        assertEquals(Arrays.asList("Việt"), dictionary.getWords("viet", 5));
    }

    @Test
    public void userDictionaryWithoutProviderIsEmpty() {
        UserDictionary dictionary = new UserDictionary(mContext);
        assertEquals("", dictionary.getNextLetters("a"));
        assertTrue(dictionary.getWords("a", 5).isEmpty());
    }

    @Test
    public void compoundWordsLoadWithTheirCount() throws Exception {
        List<String> lines = new BufferedReader(new InputStreamReader(
                mContext.getResources().openRawResource(R.raw.tudientughep),
                StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
        char[][] strings = new CompoundWordDictionaryProvider(mContext).getStrings();
        // The first line of the raw file holds the word count, and each following line is one
        // word.
        assertEquals(Integer.parseInt(lines.get(0)), strings.length);
        assertEquals(lines.size() - 1, strings.length);
        // Comparing the last word with the last line shows that the file's order is kept.
        assertEquals(lines.get(lines.size() - 1), new String(strings[strings.length - 1]));
    }

    /** Every word lies in the range the dictionary gives for its first letter. */
    @Test
    public void compoundWordsAreGroupedByFirstLetter() {
        CompoundWordDictionaryManager manager = new CompoundWordDictionaryManager(
                new CompoundWordDictionaryProvider(mContext));
        assertTrue(manager.Init());
        CompoundWordDictionary dictionary = manager.getDictionary();
        char[][] strings = dictionary.getStrings();
        for (int i = 0; i < strings.length; i++) {
            CompoundWordDictionary.Range range = dictionary.GetAlphabetRange(strings[i][0]);
            // The range is inclusive at both ends, and every index must fall inside the range of
            // its own first character.
            assertTrue(new String(strings[i]), range.FirstIndex <= i && i <= range.LastIndex);
        }
        assertTrue(dictionary.Contains("Việt Nam"));
    }

    @Test
    public void vietAndVnSuggestVietNam() {
        CompoundWordDictionaryManager manager = new CompoundWordDictionaryManager(
                new CompoundWordDictionaryProvider(mContext));
        manager.Init();
        SuggestionProcessor processor = new SuggestionProcessor(vn());
        processor.SetTuDien(manager.getDictionary());
        for (String filter : new String[] { "viet", "vn" }) {
            processor.setFilters(new String[] { filter });
            processor.Filter();
            List<String> words = new ArrayList<String>();
            for (int index : processor.getResults()) {
                words.add(processor.GetKeywordText(index));
            }
            // Both a whole-syllable filter and the short filter "vn" must find the compound word,
            // which is returned in lower case although the dictionary holds "Việt Nam".
            assertTrue(filter + " " + words, words.contains("việt nam"));
        }
    }
}
