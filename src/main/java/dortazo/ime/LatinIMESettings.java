package dortazo.ime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import dortazo.ime.telrezo.R;

/**
 * The settings screen: shows every preference of {@code R.xml.prefs} and hears each change of
 * them while it is open, so subclasses can refresh what the screen shows.
 */
public class LatinIMESettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * The preferences that this screen shows update their own widgets; subclasses refresh the
     * summaries they set themselves.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
