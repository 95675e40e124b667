package dortazo.ime;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.UserDictionary.Words;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import telrezo.core.TV;

/**
 * The words of Android's user dictionary. They are read on first use and read again after the
 * user dictionary changes. Without a user dictionary provider, or without access to it, there
 * are no words.
 */
public class UserDictionary {

    private static final String TAG = "UserDictionary";

    private final Context mContext;

    /**
     * Each word as written, most frequent first, paired with its key: the word lower-cased and
     * without Vietnamese marks or tones, so that a prefix typed without them ("viet") matches a
     * word that has them ("Việt"). Null until read and after a change.
     */
    private volatile ArrayList<String[]> mEntries;

    public UserDictionary(Context context) {
        mContext = context;
        context.getContentResolver().registerContentObserver(Words.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        mEntries = null;
                    }
                });
    }

    private ArrayList<String[]> getEntries() {
        ArrayList<String[]> entries = mEntries;
        if (entries != null) {
            return entries;
        }
        entries = new ArrayList<String[]>();
        ContentResolver resolver = mContext.getContentResolver();
        try {
            Cursor cursor = resolver.query(Words.CONTENT_URI, new String[] { Words.WORD },
                    null, null, Words.FREQUENCY + " DESC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String word = cursor.getString(0);
                        if (word != null && word.length() > 0) {
                            entries.add(new String[] { word,
                                    TV.RemoveSignAndTone(word.toLowerCase()) });
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No access to the user dictionary", e);
        }
        mEntries = entries;
        return entries;
    }

    /**
     * Returns the distinct letters, lower-cased and without marks, that follow the prefix in some
     * longer word, or "" when no word continues it.
     */
    public String getNextLetters(String prefix) {
        String lowerPrefix = TV.RemoveSignAndTone(prefix.toLowerCase());
        int length = lowerPrefix.length();
        StringBuilder letters = new StringBuilder();
        for (String[] entry : getEntries()) {
            String key = entry[1];
            if (key.length() > length && key.startsWith(lowerPrefix)) {
                char c = key.charAt(length);
                if (letters.indexOf(String.valueOf(c)) < 0) {
                    letters.append(c);
                }
            }
        }
        return letters.toString();
    }

    /**
     * Returns up to maxCount words, as written, that start with the prefix when case and marks
     * are ignored, most frequent first.
     */
    public List<String> getWords(String prefix, int maxCount) {
        String lowerPrefix = TV.RemoveSignAndTone(prefix.toLowerCase());
        ArrayList<String> result = new ArrayList<String>();
        for (String[] entry : getEntries()) {
            if (result.size() == maxCount) {
                break;
            }
            if (entry[1].startsWith(lowerPrefix)) {
                result.add(entry[0]);
            }
        }
        return result;
    }
}
