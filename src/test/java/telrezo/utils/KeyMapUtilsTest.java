package telrezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import telrezo.core.InputProcessor;
import telrezo.core.InputProcessorOutput;

public class KeyMapUtilsTest {
	/**
	 * Types keys into a field the way InputMethodService and the IME's Send do: the processor's
	 * output erases and sends text first, then a key it does not cancel is typed as it is.
	 */
	private static String type(String keyMap, String keys) {
		InputProcessor p = new InputProcessor(null, SyllableComposerUtils.GetDefault(), null, null);
		p.setKeyMap(KeyMapUtils.CreateKeyMapStorage(null).GetKeyMap(keyMap));
		StringBuilder field = new StringBuilder();
		for (char c : keys.toCharArray()) {
			boolean cancel = c == ' ' ? p.EndWord(' ') : p.OnChar(c, false);
			InputProcessorOutput o = p.getOutput();
			if (o.Backspace != null)
				field.setLength(field.length() - o.Backspace.length());
			if (o.SendString != null)
				field.append(o.SendString);
			o.Reset();
			if (!cancel)
				field.append(c);
		}
		return field.toString();
	}

	@Test
	public void telex2MarksWordsAndWAloneGivesU() {
		assertEquals("việt", type("Telex 2", "vieetj"));
		assertEquals("đường", type("Telex 2", "dduwowngf"));
		assertEquals("ư", type("Telex 2", "w"));
		assertEquals("trường", type("Telex 2", "tr[]ngf"));
	}

	@Test
	public void telexKeepsWAlone() {
		assertEquals("w", type("Telex", "w"));
		assertEquals("đường", type("Telex", "dduwowngf"));
	}

	@Test
	public void vniMarksWord() {
		assertEquals("việt", type("VNI", "vie65t"));
	}

	@Test
	public void viqrMarksWordAndEscapesPunctuation() {
		assertEquals("việt", type("VIQR", "vie^.t"));
		// Without the escape the dot would turn the tone of "chào" into a dot below.
		assertEquals("chào.", type("VIQR", "cha`o\\."));
	}

	@Test
	public void everyNameGivesAMapAndUnknownNamesTheDefault() {
		KeyMapUtils.KeyMapStorage storage = KeyMapUtils.CreateKeyMapStorage(null);
		for (String name : storage.GetDefaultNames())
			assertFalse(name, storage.GetKeyMap(name).isEmpty());
		assertEquals(storage.GetKeyMap("Telex 2").keySet(), storage.GetKeyMap("gone").keySet());
	}
}
