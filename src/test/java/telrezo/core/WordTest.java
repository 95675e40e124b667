/*
 * Tests Word.CheckSpell on a Vietnamese syllable and on non-Vietnamese text, and checks that
 * appending a vowel with an acute mark sets the word's tone.
 */
package telrezo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import telrezo.utils.SyllableComposerUtils;

public class WordTest {

	@Test
	public void spellCheckTellsSyllablesFromOtherText() {
		assertTrue(Word.CheckSpell("việt"));
		assertFalse(Word.CheckSpell("text"));
	}

	@Test
	public void appendedTonedVowelGivesTheWordItsTone() {
		SyllableComposer composer = SyllableComposerUtils.GetDefault();
		// The mark is appended twice: with the following consonant after "t", and alone after
		// "ti". Both must give Tone.Sac.
		Word w = new Word(composer, "t");
		w.Append("iến", false);
		assertEquals(Tone.Sac, w.getTone());
		w = new Word(composer, "ti");
		w.Append("ế", false);
		assertEquals(Tone.Sac, w.getTone());
	}
}
