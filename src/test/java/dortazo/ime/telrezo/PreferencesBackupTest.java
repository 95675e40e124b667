/*
 * Tests Export and Import in IMESettings against real files. Before each test, it writes a
 * preferences XML at the device path, opens IMESettings, and works out where the exported copy
 * goes under external storage. click calls a preference's click listener and returns the message
 * of the dialog it shows, which each test compares with a string resource. After each test, the
 * device file and its now-empty parent folders are removed.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Export and Import copy the preferences file at the device's fixed path; the test plays the
 * device by writing that file itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesBackupTest {
	private static final String PKG = "dortazo.ime.telrezo";
	private static final File DEVICE_DATA = new File("/data/data/" + PKG);
	/**
	 * Follows Android's naming for default shared preferences: the package name plus
	 * "_preferences.xml".
	 */
	private static final File DEVICE_PREFS = new File(DEVICE_DATA, "shared_prefs/" + PKG + "_preferences.xml");
	/**
	 * Holds one entry, so a whole-string compare shows the file was copied unchanged.
	 */
	private static final String XML = "<map><string name=\"KeyMap\">VNI</string></map>";

	private IMESettings activity;
	private File exported;

	@Before
	public void open() throws IOException {
		// Creates the shared_prefs folder chain first so the write below can succeed.
		DEVICE_PREFS.getParentFile().mkdirs();
		Files.write(DEVICE_PREFS.toPath(), XML.getBytes(StandardCharsets.UTF_8));
		activity = Robolectric.buildActivity(IMESettings.class).setup().get();
		// Only computes the path and creates nothing. Each test therefore decides whether the
		// folder or the file exists.
		exported = new File(Environment.getExternalStorageDirectory(), PKG + "/preferences.xml");
	}

	@After
	public void removeDeviceFiles() {
		DEVICE_PREFS.delete();
		// File.delete removes only empty folders. Parents are therefore taken from the innermost
		// outwards, and any folder that still holds files is left in place.
		DEVICE_PREFS.getParentFile().delete();
		DEVICE_DATA.delete();
		DEVICE_DATA.getParentFile().delete();
		DEVICE_DATA.getParentFile().getParentFile().delete();
	}

	/** Taps the preference and returns the message of the dialog it shows. */
	private String click(String key) {
		// The listener is called directly, with the same preference passed in as its argument.
		activity.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(activity.findPreference(key));
		// Idling lets posted work run, so the dialog exists before it is read.
		ShadowLooper.idleMainLooper();
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exportCopiesThePreferencesFile() throws IOException {
		assertEquals(activity.getString(R.string.preferences_export_success), click("Export"));
		assertEquals(XML, read(exported));
	}

	@Test
	public void exportSaysSoWhenTheFolderCannotBeMade() throws IOException {
		exported.getParentFile().getParentFile().mkdirs();
		// A plain file where the export folder should be makes creating that folder fail.
		assertTrue(exported.getParentFile().createNewFile());
		assertEquals(activity.getString(R.string.preferences_export_failed), click("Export"));
	}

	@Test
	public void importCopiesTheExportedFileBackAndAsksForAReload() throws IOException {
		exported.getParentFile().mkdirs();
		String saved = "<map><string name=\"KeyMap\">VIQR</string></map>";
		Files.write(exported.toPath(), saved.getBytes(StandardCharsets.UTF_8));

		assertEquals(activity.getString(R.string.preferences_import_success), click("Import"));
		assertEquals(saved, read(DEVICE_PREFS));
		// Import is also expected to set the ReloadPreferences flag in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ReloadPreferences", false));
	}

	@Test
	public void importWithNoPreferencesFileYetWritesOne() throws IOException {
		// Removes the device file and its folder, so Import has to create both.
		DEVICE_PREFS.delete();
		DEVICE_PREFS.getParentFile().delete();
		exported.getParentFile().mkdirs();
		Files.write(exported.toPath(), XML.getBytes(StandardCharsets.UTF_8));

		assertEquals(activity.getString(R.string.preferences_import_success), click("Import"));
		assertEquals(XML, read(DEVICE_PREFS));
	}

	@Test
	public void importWithNothingExportedSaysNoFileWasFound() {
		assertEquals(activity.getString(R.string.preferences_import_file_not_found), click("Import"));
	}
}
