package dortazo.ime;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import dortazo.ime.telrezo.R;

/**
 * Keeps the input languages the user selected (preference "SelectedLanguages", locale names such
 * as "en_US" separated by commas) and which of them is in use (preference "InputLanguage").
 */
public class LanguageSwitcher {

    private static final String PREF_SELECTED_LANGUAGES = "SelectedLanguages";
    private static final String PREF_INPUT_LANGUAGE = "InputLanguage";

    private final LatinIME mIme;
    private String[] mLanguages = new String[0];
    private Locale[] mLocales = new Locale[0];
    private int mCurrentIndex;

    public LanguageSwitcher(LatinIME ime) {
        mIme = ime;
    }

    /**
     * Reads the selected languages and the one in use. With none selected, English and
     * Vietnamese are; with no language stored as in use, Vietnamese is, if selected.
     */
    public void loadLocales(SharedPreferences sp) {
        final String defaultLanguages = mIme.getString(R.string.default_selected_languages);
        final ArrayList<String> languages = new ArrayList<String>();
        for (String language : sp.getString(PREF_SELECTED_LANGUAGES, defaultLanguages).split(",")) {
            language = language.trim();
            if (language.length() > 0 && !languages.contains(language)) {
                languages.add(language);
            }
        }
        if (languages.isEmpty()) {
            for (String language : defaultLanguages.split(",")) {
                languages.add(language);
            }
        }

        mLanguages = languages.toArray(new String[languages.size()]);
        mLocales = new Locale[mLanguages.length];
        for (int i = 0; i < mLanguages.length; i++) {
            final String[] parts = mLanguages[i].split("_");
            mLocales[i] = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }

        final String current = sp.getString(PREF_INPUT_LANGUAGE, mIme.getString(R.string.vi_vn));
        mCurrentIndex = Math.max(0, languages.indexOf(current));
    }

    /** The locale name of the language in use, e.g. "vi_VN". */
    public String getInputLanguage() {
        return mLanguages[mCurrentIndex];
    }

    /** The locale of the language in use. */
    public Locale getInputLocale() {
        return mLocales[mCurrentIndex];
    }

    public int getLocaleCount() {
        return mLocales.length;
    }

    public Locale[] getLocales() {
        return mLocales;
    }

    public void setInputLanguage(int position) {
        mCurrentIndex = position;
    }

    public void next() {
        mCurrentIndex = (mCurrentIndex + 1) % mLocales.length;
    }

    public void prev() {
        mCurrentIndex = (mCurrentIndex + mLocales.length - 1) % mLocales.length;
    }

    /** Stores the language in use, so it is the one in use next time. */
    public void persist() {
        PreferenceManager.getDefaultSharedPreferences(mIme).edit()
                .putString(PREF_INPUT_LANGUAGE, getInputLanguage()).apply();
    }
}
