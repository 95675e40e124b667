package dortazo.ime.telrezo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android would, with Robolectric playing Android: opens the launcher
 * screen, then runs the IME in a text field, touches the soft keyboard's keys for the text given
 * in the system property "text" and prints what the field holds. Run it with
 * mvn -q test -Dtest=StartApp -Dtext="vieetj nam"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() {
		Activity launcher = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		System.out.println("Launcher screen: " + launcher.getTitle());

		ImeHarness h = new ImeHarness(ImeHarness.TEXT);
		for (char c : System.getProperty("text", "vieetj nam").toCharArray()) {
			if (Character.isUpperCase(c))
				h.tap(android.inputmethodservice.Keyboard.KEYCODE_SHIFT);
			h.tap((int) Character.toLowerCase(c));
		}
		System.out.println("Field: " + h.text());
	}
}
