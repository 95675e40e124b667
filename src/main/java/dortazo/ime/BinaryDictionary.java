package dortazo.ime;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import telrezo.core.IDictionary;

/**
 * A fixed word list read from plain text raw resources, one word a line, most frequent first.
 * Lookups ignore case. The words are kept in file order for prediction and, lower-cased and
 * sorted, for finding the letters that can follow a prefix.
 */
public class BinaryDictionary implements IDictionary {

    private static final String TAG = "BinaryDictionary";

    /** The words as written, in file order. */
    private final ArrayList<String> mWords = new ArrayList<String>();

    /** Each distinct word, lower-cased. */
    private final HashSet<String> mLowerWords = new HashSet<String>();

    /** mLowerWords sorted, so the words that share a prefix sit next to each other. */
    private final String[] mSortedWords;

    /**
     * Reads every resource in turn; a resource that cannot be read adds no words.
     *
     * @param type the kind of dictionary, as callers name it; plain text files need no kind
     */
    public BinaryDictionary(Context context, int[] rawResIds, int type) {
        for (int resId : rawResIds) {
            loadWords(context, resId);
        }
        mSortedWords = mLowerWords.toArray(new String[0]);
        Arrays.sort(mSortedWords);
    }

    private void loadWords(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                    StandardCharsets.UTF_8), 8192);
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String word = line.trim();
                    if (word.length() > 0) {
                        mWords.add(word);
                        mLowerWords.add(word.toLowerCase());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot read dictionary resource " + resId, e);
        }
    }

    /**
     * Returns the distinct letters that follow the prefix in some longer word, in alphabetical
     * order, or "" when no word continues the prefix. For "vie" this gives "cmnt".
     */
    public String getNextLetters(String prefix) {
        prefix = prefix.toLowerCase();
        int length = prefix.length();
        int i = Arrays.binarySearch(mSortedWords, prefix);
        if (i < 0) {
            i = -(i + 1);
        }
        StringBuilder letters = new StringBuilder();
        char last = 0;
        // Sorted words sharing the prefix come in order of their next letter, so each new letter
        // differs from the one before it.
        for (; i < mSortedWords.length && mSortedWords[i].startsWith(prefix); i++) {
            if (mSortedWords[i].length() > length) {
                char c = mSortedWords[i].charAt(length);
                if (c != last) {
                    letters.append(c);
                    last = c;
                }
            }
        }
        return letters.toString();
    }

    public boolean isValidWord(String word) {
        return mLowerWords.contains(word.toLowerCase());
    }

    @Override
    public boolean Contains(String s) {
        return isValidWord(s);
    }

    /**
     * Returns up to maxCount words that start with the prefix, ignoring case, in file order, so
     * the most frequent come first. The prefix itself is included when it is a word.
     */
    public List<String> getWords(String prefix, int maxCount) {
        ArrayList<String> words = new ArrayList<String>();
        int length = prefix.length();
        for (int i = 0; i < mWords.size() && words.size() < maxCount; i++) {
            String word = mWords.get(i);
            if (word.regionMatches(true, 0, prefix, 0, length)) {
                words.add(word);
            }
        }
        return words;
    }
}
