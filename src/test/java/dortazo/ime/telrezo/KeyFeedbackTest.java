/*
 * Checks key-press feedback. Each test starts IME through ImeHarness with a feedback preference
 * set, types one letter, and reads what the vibrator shadow or the recorded sound effect received.
 */
package dortazo.ime.telrezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class KeyFeedbackTest {

	/** Records the volume of the last sound effect played. */
	@Implements(AudioManager.class)
	public static class ClickRecorder extends ShadowAudioManager {
		/**
		 * Static so the test can reset it before IME starts and read it afterwards; each
		 * playSoundEffect call while this shadow is active overwrites it.
		 */
		static float volume;

		@Implementation
		protected void playSoundEffect(int effectType, float volume) {
			ClickRecorder.volume = volume;
		}
	}

	@Test
	public void keyPressVibratesForTheChosenDuration() {
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "vibrate_on", true, "VibrateDuration", 75);
		h.type("a");
		assertEquals(75, shadowOf((Vibrator) h.ime.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
	}

	@Test
	@Config(shadows = ClickRecorder.class)
	public void keyPressClicksAtTheChosenVolume() {
		// Reset so that a value left by another test cannot match by chance.
		ClickRecorder.volume = 0;
		ImeHarness h = new ImeHarness(ImeHarness.TEXT, "sound_on", true, "SoundVolume", 7);
		h.type("a");
		// The SoundVolume preference 7 is expected to reach the sound effect as 0.7f, within
		// 0.001.
		assertEquals(0.7f, ClickRecorder.volume, 0.001f);
	}
}
