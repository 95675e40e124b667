/*
 * Checks switching of the input language: dragging the space key by its own width, the long-press
 * menu when three languages are selected, and password fields. Each test types the Telex keys
 * "vieetj " and compares the field with either the Vietnamese result or the plain keys.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void draggingSpaceSwitchesLanguageAndTheChoicePersists() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "InputLanguage", "en_US");
		// A rightward drag of one key width is expected to move from en_US to vi_VN and save that
		// under InputLanguage.
		h.drag(32, h.key(32).width);
		assertEquals("vi_VN", ImeHarness.prefs().getString("InputLanguage", null));
		h.type("vieetj ");
		assertEquals("việt ", h.text());
		// A leftward drag switches back. The new field then shows that the English choice still
		// holds.
		h.drag(32, -h.key(32).width);
		h.startField(InputType.TYPE_CLASS_TEXT);
		h.type("vieetj ");
		assertEquals("vieetj ", h.text());
	}

	@Test
	public void longPressOnSpaceWithThreeLanguagesOpensTheLanguageMenu() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "SelectedLanguages", "en_US,fr_FR,vi_VN", "InputLanguage", "en_US");
		h.longPress(32);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, menu.getListView().getCount());
		// Item 2 is the third entry. The Vietnamese output typed after the click shows it stands
		// for vi_VN, the third of SelectedLanguages.
		shadowOf(menu).clickOnItem(2);
		ShadowLooper.idleMainLooper();
		h.type("vieetj ");
		assertEquals("việt ", h.text());
	}

	@Test
	public void passwordFieldsGetNoVietnameseProcessing() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				"InputLanguage", "vi_VN");
		h.type("vieetj ");
		assertEquals("vieetj ", h.text());
	}
}
