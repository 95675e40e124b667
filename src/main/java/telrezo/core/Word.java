/*
 * Tracks one Vietnamese word as it is typed or parsed. The word is split into leading consonants,
 * vowels and trailing consonants, whose lengths index into two aligned buffers: Letters in typed
 * case and LettersLower. Beside them, _raw holds the keys as entered. Parse and Append split a
 * whole string in one pass, while Preprocess followed by ProcessChar grows the word one key at a
 * time, asking the SyllableComposer to accept each part. The sign keys, tone keys, D_Đ,
 * AppendLetters and Backspace then rewrite letters in place, keep the tone-free form of the toned
 * letter, and lower _modifiedPosition to the first index they change. Letters that fit no part are
 * counted at the end of the word.
 */
package telrezo.core;

import java.util.HashMap;
import java.util.Map;

import dortazo.IFunction1;
import dortazo.IFunction2;
import dortazo.Utils;
import telrezo.utils.SyllableComposerUtils;

/**
 * Positions are word indices laid out in order: [0, initial) holds the leading consonants, the
 * next middle-length run holds the vowels, the next final-length run holds the trailing
 * consonants, and the last _misspelledLength letters follow unchecked. The sign, tone and D_Đ
 * handlers set _canGoiXuLyKyTu whenever they return false.
 */
public final class Word {
	/**
	 * Vowel pairs whose tone goes on the second letter when _useAlternativeTonePlacing is on;
	 * FindCorrectTonePosition compares them with the tone-free vowels from GetMiddleSyllable.
	 */
	private static final String[] CacMiddleSyllableCoTheBoDauThanhKieu2 = { "oa", "oe", "uy" };

	/**
	 * Each ThemDau table maps a vowel group to its marked form and the matching XoaDau table maps
	 * marked groups back, paired by position in the two space-separated strings. XuLyKTBoDau tries
	 * the ThemDau lookup first and falls back to XoaDau. Here "uo" maps to "uơ" and "ưo" to "ươ".
	 * Every value has the same length as its key, which ReplaceVowels2 relies on.
	 */
	private static HashMap<String, String> ThemDau_UOA_ƯƠĂ = CreateDictionary("a â u o ô oa oi ôi ua ui uo ưo uô uơ uu uoi ưoi uơi uôi uou", "ă ă ư ơ ơ oă ơi ơi ưa ưi uơ ươ uơ ươ ưu ươi ươi ươi ươi ươu");
	/**
	 * Inverse of the table above: "ươ", "ưo" and "uơ" all map to "uo".
	 */
	private static HashMap<String, String> XoaDau_UOA_ƯƠĂ = CreateDictionary("ă ư ơ oă ơi uơ ưo ươ ưa ưi ưu ươi ưoi uơi ươu", "a u o oa oi uo uo uo ua ui uu uoi uoi uoi uou");
	/**
	 * Same as the UOA pair without the "a" and "oa" keys and without the "ă" and "oă" groups in
	 * the removal table.
	 */
	private static HashMap<String, String> ThemDau_UO_ƯƠ = CreateDictionary("â u o ô oi ôi ua ui uo ưo uô uơ uu uoi ưoi uơi uôi uou", "ă ư ơ ơ ơi ơi ưa ưi uơ ươ uơ ươ ưu ươi ươi ươi ươi ươu");
	private static HashMap<String, String> XoaDau_UO_ƯƠ = CreateDictionary("ư ơ ơi uơ ưo ươ ưa ưi ưu ươi ưoi uơi ươu", "u o oi uo uo uo ua ui uu uoi uoi uoi uou");
	/**
	 * Plain or otherwise marked a, e and o groups map to their â, ê, ô forms, e.g. "uơ" to "uô"
	 * and "ye" to "yê".
	 */
	private static HashMap<String, String> ThemDau_AEO_ÂÊÔ = CreateDictionary("a ă e o ơ au ay eu ie oi ơi ua ue uo uơ ươ ieu uay uoi ươi ưoi uơi uye ye yeu", "â â ê ô ô âu ây êu iê ôi ôi uâ uê uô uô uô iêu uây uôi uôi uôi uôi uyê yê yêu");
	private static HashMap<String, String> XoaDau_AEO_ÂÊÔ = CreateDictionary("â ê ô âu ây êu iê ôi uâ uê uô iêu uây uôi uyê yê yêu", "a e o au ay eu ie oi ua ue uo ieu uay uoi uye ye yeu");
	/**
	 * Only o-based groups become their ô form, while XoaDau_O_Ô strips just four of them.
	 */
	private static HashMap<String, String> ThemDau_O_Ô = CreateDictionary("o ơ oi ơi uo uơ ươ uoi ươi ưoi uơi", "ô ô ôi ôi uô uô uô uôi uôi uôi uôi");
	private static HashMap<String, String> XoaDau_O_Ô = CreateDictionary("ô ôi uô uôi", "o oi uo uoi");
	/**
	 * Tone-free form of the letter at _tonePosition, written back when the tone moves or is
	 * removed; '\0' while the word has no tone.
	 */
	private char _accentedLetter;
	private int _finalSyllableLength;
	private int _initialSyllableLength;
	private int _middleSyllableLength;
	/**
	 * The key stored by Preprocess; ProcessChar appends it, and AppendLetters reads _c to choose
	 * the case of added letters.
	 */
	private char _c;
	private char _cLower;

	/**
	 * Count of trailing letters that fit no part; Append stops re-splitting once it is above zero,
	 * and getIsMisspelled treats any nonzero value as misspelled.
	 */
	private int _misspelledLength;

	/**
	 * Lowest index changed since ResetProperties set it to -1; UpdateModifiedPosition keeps the
	 * minimum.
	 */
	private int _modifiedPosition;
	private boolean _canGoiXuLyKyTu;
	/**
	 * The part the next letter extends: 0 leading consonants, 1 vowels, 2 trailing consonants.
	 */
	private int _region;
	/**
	 * ReplaceLetter and the other editors change both buffers at the same index, so the two stay
	 * the same length and aligned.
	 */
	public final StringBuilder Letters = new StringBuilder();
	public final StringBuilder LettersLower = new StringBuilder();

	/**
	 * Keys as typed; Append with trackingRaw false and ProcessChar leave it alone, so it drifts
	 * from Letters once marks are added.
	 */
	private final StringBuilder _raw = new StringBuilder();
	/**
	 * Index of the vowel carrying a sign such as those ProcessSigning adds (â, ê, ư, ơ, ă), or -1;
	 * whenever it is set, FindCorrectTonePosition puts the tone there.
	 */
	private int _signPosition;
	/**
	 * One of the Tone constants, with Tone.Flat meaning none; several checks compare it
	 * numerically with Tone.Sac and Tone.Nang.
	 */
	private int _tone;
	private int _tonePosition;
	private SyllableComposer _syllableComposer;
	private boolean _useAlternativeTonePlacing;

	private Word() {
		_region = 0;
		_tone = Tone.Flat;
	}

	/**
	 * Initialize leaves every length at zero and both positions at -1.
	 */
	public Word(SyllableComposer syllableComposer) {
		_syllableComposer = syllableComposer;
		Initialize();
	}

	public Word(SyllableComposer syllableComposer, String text) {
		this(syllableComposer);
		// Only a single space-free word is accepted; any space throws IllegalArgumentException
		// before parsing.
		if (text.indexOf(' ') >= 0) {
			throw new IllegalArgumentException();
		}
		Parse(text);
	}

	/**
	 * Rebuilds the split from nothing and records ss in _raw as typed; _modifiedPosition is not
	 * reset here.
	 */
	public void Parse(String ss) {
		Initialize();
		_raw.setLength(0);
		Letters.setLength(0);
		LettersLower.setLength(0);
		Append(ss, true);
	}

	/**
	 * Adds s to the buffers and re-splits from the current region onward. Each stage prepends the
	 * part it already accepted to the new lowered text, takes the longest run of consonants or
	 * vowels, and asks the SyllableComposer about it. When the whole run is rejected, the longest
	 * accepted prefix is kept and everything after the accepted parts is counted in
	 * _misspelledLength, so later stages return early. dontCheckRegion lets a stage that just
	 * finished hand the rest of the text to the next stage within the same call.
	 */
	public void Append(String s, final boolean trackingRaw) {
		String sLower = s.toLowerCase();
		if (trackingRaw) {
			_raw.append(s);
		}
		Letters.append(s);
		LettersLower.append(sLower);

		// With a misspelling already counted, the text is stored but not split again.
		if (_misspelledLength > 0) {
			return;
		}

		String initialSyllable;
		boolean dontCheckRegion = false;
		if (_region == 0) {

			// Re-joining the accepted consonants lets a run split across calls be checked whole,
			// e.g. "n" then "gh" is checked as "ngh".
			if (_initialSyllableLength > 0) {
				sLower = GetInitialSyllable() + sLower;
			}
			_initialSyllableLength = 0;

			// "qu" is taken as the leading part directly, since the consonant run would stop at
			// the vowel u and give only "q".
			if (sLower.startsWith("qu")) {
				initialSyllable = "qu";
			} else {
				initialSyllable = GetSequence(sLower, new IFunction1<Boolean, Character>() {

					@Override
					public Boolean invoke(Character arg) {
						return TV.IsLowerConsonant(arg);
					}

				});
			}
			if (initialSyllable.length() > 0) {
				_region = 0;

				// If the whole run fails, shorter prefixes are tried down to one letter; with none
				// accepted the length stays 0. Either way every letter after the kept prefix,
				// vowels included, counts as misspelled: a run of three where only the first two
				// pass gives _initialSyllableLength 2 and _misspelledLength Letters.length() - 2.
				if (_syllableComposer.IsInitialSyllable(initialSyllable)) {
					_initialSyllableLength = initialSyllable.length();
				} else {

					// kiếm phụ âm đầu jợp lệ vớii độ dài hiện tại
					for (int i = initialSyllable.length() - 1; i >= 1; i--) {
						if (_syllableComposer.IsInitialSyllable(initialSyllable.substring(0, i))) {
							_initialSyllableLength = i;
							break;
						}
					}
					_misspelledLength = Letters.length() - _initialSyllableLength;
					return;
				}
			}
			// Dropping the leading part makes sLower start at word index _initialSyllableLength;
			// dontCheckRegion makes the vowel stage run although _region is still 0.
			sLower = sLower.substring(_initialSyllableLength);
			dontCheckRegion = true;
		} else {
			// Leading part already closed: it is read back for the composer checks below.
			initialSyllable = GetInitialSyllable();

		}

		if (_misspelledLength > 0) {
			return;
		}

		boolean naCoKtTV = false;
		String syllable;
		if (dontCheckRegion || _region == 1) {

			// The accepted vowels come back from GetMiddleSyllable without their tone mark.
			if (_middleSyllableLength > 0) {
				sLower = GetMiddleSyllable() + sLower;
			}
			_middleSyllableLength = 0;

			syllable = GetSequence(sLower, new IFunction1<Boolean, Character>() {

				@Override
				public Boolean invoke(Character arg) {
					return TV.IsLowerVowel(arg);
				}

			});
			if (syllable.length() > 0) {

				// A g followed by i and another vowel moves the i into the leading part when the
				// composer accepts "gi", so "gia" splits as "gi" and "a". Both strings drop that
				// i, so later substrings by _middleSyllableLength still line up.
				if (syllable.length() > 1 && syllable.charAt(0) == 'i' && initialSyllable.equals("g") && _syllableComposer.IsInitialSyllable("gi")) {
					initialSyllable = "gi";
					_initialSyllableLength = initialSyllable.length();
					syllable = syllable.substring(1);
					sLower = sLower.substring(1);
				}

				// The toned vowel is stripped to its plain form so the composer sees tone-free
				// vowels; its index vtdt within the run is kept for the tone fields below.
				int vtdt = TV.FindTonePosition(syllable);
				if (vtdt >= 0) {
					char[] cArray = syllable.toCharArray();
					cArray[vtdt] = TV.RemoveTone(cArray[vtdt]);
					syllable = new String(cArray);
				}

				// A tone or a signed letter selects the strict checks; otherwise the Unmarked
				// variants are asked, both here and for the trailing consonants.
				naCoKtTV = (vtdt >= 0 || TV.HasAccentedOrSignedLetters(syllable));
				IFunction2<Boolean, String, String> f;
				if (_initialSyllableLength > 0) {

					if (naCoKtTV) {
						f = new IFunction2<Boolean, String, String>() {

							@Override
							public Boolean invoke(String arg0, String arg1) {
								return _syllableComposer.IsInitialMiddleSyllable(arg0, arg1);
							}

						};
					} else {
						f = new IFunction2<Boolean, String, String>() {

							@Override
							public Boolean invoke(String arg0, String arg1) {
								return _syllableComposer.IsUnmarkedInitialMiddleSyllable(arg0, arg1);
							}

						};
					}

					if (f.invoke(initialSyllable, syllable)) {
						_middleSyllableLength = syllable.length();
					} else {

						// kiếm nguyên âm đầu jợp lệ vớii độ dài jợp lệ hiện tại
						for (int i = syllable.length() - 1; i >= 1; i--) {
							if (f.invoke(initialSyllable, syllable.substring(0, i))) {
								_middleSyllableLength = i;
								_misspelledLength = Letters.length() - _initialSyllableLength - _middleSyllableLength;
								break;
							}
						}
					}
				} else {

					IFunction1<Boolean, String> f2;
					if (naCoKtTV) {
						f2 = new IFunction1<Boolean, String>() {

							@Override
							public Boolean invoke(String arg) {
								return _syllableComposer.IsMiddleSyllable(arg);
							}

						};
					} else {
						f2 = new IFunction1<Boolean, String>() {

							@Override
							public Boolean invoke(String arg) {
								return _syllableComposer.IsUnmarkedMiddleSyllable(arg);
							}

						};
					}
					if (f2.invoke(syllable)) {
						_middleSyllableLength = syllable.length();
					} else {

						// kiếm nguyên âm chính jợp lệ vớii độ dài jợp lệ hiện tại
						for (int i = syllable.length() - 1; i >= 1; i--) {
							if (f2.invoke(syllable.substring(0, i))) {
								_middleSyllableLength = i;
								_misspelledLength = Letters.length() - _initialSyllableLength - _middleSyllableLength;
								break;
							}
						}
					}
				}

				if (_middleSyllableLength > 0) {
					_region = 1;
				}

				// vtdt counts from the start of the vowel run, so adding _initialSyllableLength
				// gives the word index: a leading length of 1 and vtdt 1 give tone position 2.
				if (vtdt >= 0) {
					_tonePosition = _initialSyllableLength + vtdt;
					// The tone is read from the original-case letters of the whole word, at its
					// index in the word.
					_tone = TV.FindTone(Letters.charAt(_tonePosition));
					_accentedLetter = syllable.charAt(vtdt);
					// A tone-free letter that TV.IsEnglishLowerVowel rejects carries a sign
					// itself, so sign and tone share the position.
					if (!TV.IsEnglishLowerVowel(_accentedLetter)) {
						_signPosition = _tonePosition;
					}
				} else {
					// Without a tone, a sign found past the accepted vowels is ignored.
					int vtDau = TV.FindSignPosition(syllable);
					if (vtDau >= 0 && vtDau < _middleSyllableLength) {
						_signPosition = _initialSyllableLength + vtDau;
					}
				}

				sLower = sLower.substring(_middleSyllableLength);
				dontCheckRegion = true;
			}
		} else {
			// Vowels already closed: they are reused, and naCoKtTV is recomputed from the stored
			// tone and letters.
			syllable = GetMiddleSyllable();
			naCoKtTV = (_tonePosition >= 0 || TV.HasAccentedOrSignedLetters(syllable));
		}

		if (_misspelledLength > 0) {
			return;
		}
		String finalSyllable;
		if (dontCheckRegion || _region == 2) {

			if (_finalSyllableLength > 0) {
				sLower = GetFinalSyllable() + sLower;
			}
			_finalSyllableLength = 0;

			// Same pattern for the trailing consonants. The strict check also passes the leading
			// part, while the unmarked one passes only vowels and consonants. With nothing
			// accepted, the run stays outside the parts and is counted below.
			finalSyllable = GetSequence(sLower, new IFunction1<Boolean, Character>() {

				@Override
				public Boolean invoke(Character arg) {
					return TV.IsLowerConsonant(arg);
				}

			});
			if (finalSyllable.length() > 0) {

				if (naCoKtTV) {

					if (_syllableComposer.IsMiddleFinalSyllable(initialSyllable, syllable, finalSyllable)) {
						_finalSyllableLength = finalSyllable.length();
					} else {

						// kiếm phụ âm cuối jợp lệ vớii độ dài jợp lệ hiện tại
						for (int i = finalSyllable.length() - 1; i >= 1; i--) {
							if (_syllableComposer.IsMiddleFinalSyllable(initialSyllable, syllable, finalSyllable.substring(0, i))) {
								_finalSyllableLength = i;
								_misspelledLength = Letters.length() - (_initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
								break;
							}
						}
					}
				} else {
					if (_syllableComposer.CouldBeUnmarkedMiddleFinalSyllable(syllable, finalSyllable)) {
						_finalSyllableLength = finalSyllable.length();
					} else {

						// kiếm phụ âm cuối jợp lệ vớii độ dài jợp lệ hiện tại
						for (int i = finalSyllable.length() - 1; i >= 1; i--) {
							if (_syllableComposer.CouldBeUnmarkedMiddleFinalSyllable(syllable, finalSyllable.substring(0, i))) {
								_finalSyllableLength = i;
								_misspelledLength = Letters.length() - (_initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
								break;
							}
						}
					}
				}

				if (_finalSyllableLength > 0) {
					_region = 2;
				}
			}
		}

		// Whatever lies past the three parts is counted as misspelled: 6 letters split 1 + 2 + 2
		// leave a count of 1, as when a vowel follows trailing consonants.
		if (Letters.length() > _initialSyllableLength + _middleSyllableLength + _finalSyllableLength) {
			_misspelledLength = Letters.length() - (_initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
		}
	}

	/**
	 * Returns the longest prefix of s whose characters all meet criteria: "" when the first one
	 * fails, and s itself, empty included, when all pass.
	 */
	private static String GetSequence(String s, IFunction1<Boolean, Character> criteria) {
		for (int i = 0; i < s.length(); i++) {
			if (!criteria.invoke(s.charAt(i))) {
				return i == 0 ? "" : s.substring(0, i);
			}
		}
		return (s);
	}

	/**
	 * One-shot check with the composer from SyllableComposerUtils.GetDefault(). Unlike the
	 * instance CheckSpell(), true here means Parse left no misspelled letter.
	 */
	public static boolean CheckSpell(String text) {
		Word w = new Word(SyllableComposerUtils.GetDefault());
		w.Parse(text);
		return !w.getIsMisspelled();
	}

	/**
	 * Debug dump of the split; the labels CD0TV and VTDauThanh show _misspelledLength and
	 * _tonePosition.
	 */
	public String GetInfo() {
		StringBuilder info = new StringBuilder();
		info.append("Letters = " + Letters).append("\n").append("\n");
		info.append("Raw = " + _raw).append("\n");
		info.append("region = " + _region).append("\n");
		info.append("InitialSyllableLength = " + _initialSyllableLength).append("\n");
		info.append("MiddleSyllableLength = " + _middleSyllableLength).append("\n");
		info.append("FinalSyllableLength = " + _finalSyllableLength).append("\n");
		info.append("CD0TV = " + _misspelledLength).append("\n");
		info.append("SignPosition = " + _signPosition).append("\n");
		info.append("VTDauThanh = " + _tonePosition).append("\n");
		info.append("Tone = " + _tone).append("\n");
		if (_accentedLetter != '\0') {
			info.append("AccentedLetter = " + _accentedLetter).append("\n");
		}
		return info.toString();
	}

	/**
	 * First half of a keystroke: records c in _raw and stores both forms for ProcessChar, which is
	 * what appends them to the letter buffers.
	 */
	public void Preprocess(char c, char cLower) {
		_raw.append(c);
		_c = c;
		_cLower = cLower;
	}

	/**
	 * Appends a letter to all three buffers with no check, counting it as one more misspelled
	 * letter.
	 */
	public void AppendChar(char c, char cLower) {
		_raw.append(c);
		Letters.append(c);
		LettersLower.append(cLower);
		_misspelledLength++;
	}

	/**
	 * Appends the key stored by Preprocess and extends the part that _region names, with vowels
	 * and consonants taking separate branches. A rejection sets _misspelledLength to 1, the new
	 * letter, and leaves the lengths as they were. Returns true only when a tone mark was moved
	 * onto the letter just typed.
	 */
	public boolean ProcessChar() {
		boolean result = false;
		Letters.append(_c);
		LettersLower.append(_cLower);
		boolean saiChinhTa = false;

		if (TV.IsEnglishLowerVowel(_cLower)) {

			switch (_region) {
				case 0:
					// 1. q + u = qu
					if (_initialSyllableLength == 1 && (LettersLower.charAt(0) == 'q') && (_cLower == 'u')) {
						_initialSyllableLength = 2;
						_middleSyllableLength = 0;
					} else if (_initialSyllableLength > 0) {

						// 2. LStartConsonant|_
						if (_syllableComposer.IsInitialMiddleSyllable(LettersLower.substring(0, _initialSyllableLength), new Character(_cLower).toString())) {
							_middleSyllableLength = 1;
							_region = 1;
						} else {
							saiChinhTa = true;
						}
					} else {
						// 3. ^|_
						_middleSyllableLength = 1;
						_region = 1;
					}
					break;

				case 1:
					// A fourth vowel is always rejected.
					if (_middleSyllableLength == 3) {
						saiChinhTa = true;
					} else if (_signPosition >= 0) {

						String syllable = GetMiddleSyllable();
						int UO_ƯƠ = 0;

						// "ư" followed by o is accepted unchecked and left as "ưo"; a later vowel
						// or consonant turns it into "ươ".
						if (_middleSyllableLength == 1 && syllable.charAt(0) == 'ư' && (_cLower == 'o')) {
							_middleSyllableLength++;
						} else {
							// "ưo" and "uơ" are checked as "ươ" plus the new vowel. When that
							// passes, the buffer is rewritten, so "ưo" then i becomes "ươi", with
							// the sign moved to the ơ and any tone following it.
							if (syllable.equals("ưo")) {
								UO_ƯƠ = 1;
							}
							if (syllable.equals("uơ")) {
								UO_ƯƠ = 2;
							}

							if (UO_ƯƠ > 0) {
								syllable = "ươ";
							}

							syllable += _cLower;

							if (_syllableComposer.IsMiddleSyllable(syllable)) {
								_middleSyllableLength++;

								if (UO_ƯƠ == 1) {
									ReplaceLetter(_initialSyllableLength + 1, 'ơ');
									_signPosition = _initialSyllableLength + 1;
									if (_tone != Tone.Flat) {
										UpdateTone(_signPosition);
										UpdateModifiedPosition(_initialSyllableLength);
									} else {
										UpdateModifiedPosition(_initialSyllableLength + 1);
									}
								} else {
									if (UO_ƯƠ == 2) {
										// thay uơ bang ươ
										ReplaceLetter(_initialSyllableLength, 'ư');

										UpdateModifiedPosition(_initialSyllableLength);
									}
								}
							} else {
								saiChinhTa = true;
							}
						}
					} else {

						// 1. ^g|_
						if (_initialSyllableLength == 1 && _middleSyllableLength == 1 && LettersLower.charAt(0) == 'g' && GetMiddleSyllable().charAt(0) == 'i') {
							_initialSyllableLength = 2;
							_middleSyllableLength = 1;

							if (_tone != Tone.Flat) {
								UpdateTone(_initialSyllableLength);
								UpdateModifiedPosition(_initialSyllableLength - 1);
								result = true;
							}
							break;
						}

						// The vowels grow by one and are checked plain; on failure the increment
						// is undone. For example, "hoà" plus i has three vowels, so the tone moves
						// from index 2 to index 2... (index init+1) — see below.
						_middleSyllableLength++;

						if (_syllableComposer.IsUnmarkedMiddleSyllable(GetMiddleSyllable())) {

							if (_tone != Tone.Flat) {
								int oldTonePosition = _tonePosition;
								int correctTonePosition = FindCorrectTonePosition();
								if (correctTonePosition != oldTonePosition) {

									UpdateTone(correctTonePosition);
									UpdateModifiedPosition(oldTonePosition);

									if (correctTonePosition == _initialSyllableLength + _middleSyllableLength - 1) {
										result = true;
									} else {
										result = false;
									}
								}
							}
						} else {
							_middleSyllableLength--;
							saiChinhTa = true;
						}
					}
					break;

				case 2:
					// No vowel may follow trailing consonants.
					saiChinhTa = true;
					break;
			}

		} else {
			switch (_region) {
				case 0:
					// A first q is taken without a check so that a following u can form "qu"; any
					// other consonant must extend the leading part into a run the composer
					// accepts.
					if ((_initialSyllableLength == 0) && (_cLower == 'q')) {
						_initialSyllableLength = 1;
					} else if (_syllableComposer.IsInitialSyllable(LettersLower.substring(0, _initialSyllableLength + 1))) {
						_initialSyllableLength++;
					} else {
						saiChinhTa = true;
					}

					break;

				case 1:
					int UO_ƯƠ = 0;
					boolean dungChinhTa;
					// A consonant after vowels opens the trailing part only if it passes as a
					// trailing part on its own; after a single vowel nothing more is checked.
					if (!_syllableComposer.IsFinalSyllable(new Character(_cLower).toString())) {
						dungChinhTa = false;
					} else if (_middleSyllableLength == 1) {
						dungChinhTa = true;
					} else {
						String syllable = GetMiddleSyllable();
						if (syllable.equals("ưo")) {
							UO_ƯƠ = 1;
						} else {
							// "uơ" is read as "ươ" only when the composer does not allow the uo
							// group before a trailing consonant.
							if (syllable.equals("uơ") && !_syllableComposer.getAllowUoCombineWithFinalSyllable()) {
								UO_ƯƠ = 2;
							}
						}

						if (UO_ƯƠ > 0) {
							syllable = "ươ";
						}

						// _finalSyllableLength is set to 1 just for this check, because
						// CheckSpellBeforeReplaceMiddleSyllable reads the trailing part from the
						// buffer by that length and the new consonant is already appended.
						if (_signPosition >= 0) {
							_finalSyllableLength = 1;
							dungChinhTa = CheckSpellBeforeReplaceMiddleSyllable(syllable, false);
							_finalSyllableLength = 0;
						} else {
							dungChinhTa = _syllableComposer.CouldBeUnmarkedMiddleFinalSyllable(syllable, new Character(_cLower).toString());
						}
					}

					if (dungChinhTa) {
						_region = 2;
						// "ưo" or "uơ" is rewritten to "ươ" as in the vowel branch.
						if (UO_ƯƠ > 0) {
							if (UO_ƯƠ == 1) {
								ReplaceLetter(_initialSyllableLength + 1, 'ơ');
								_signPosition = _initialSyllableLength + 1;
								if (_tone != Tone.Flat) {
									UpdateTone(_signPosition);
								}
							} else {
								if (UO_ƯƠ == 2) {
									// thay uơ bang ươ
									ReplaceLetter(_initialSyllableLength, 'ư');
								}
							}
							UpdateModifiedPosition(_initialSyllableLength);
						} else if (_tone != Tone.Flat) {
							_finalSyllableLength = 1;
							int oldTonePosition = _tonePosition;
							int correctTonePosition = FindCorrectTonePosition();
							if (correctTonePosition != oldTonePosition) {
								UpdateTone(correctTonePosition);
								_finalSyllableLength = 0;
								UpdateModifiedPosition(oldTonePosition);
							}
						}

						_finalSyllableLength = 1;
					} else {
						saiChinhTa = true;
					}

					break;
				case 2:
					// The trailing part is extended by the new consonant and the longer run is
					// checked against the vowels, with the leading part added when a sign is
					// present.
					String middleSyllable = GetMiddleSyllable();
					if (_signPosition >= 0) {
						if (_syllableComposer.CouldBeMiddleFinalSyllable(GetInitialSyllable(), middleSyllable, LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength + _middleSyllableLength + _finalSyllableLength + 1))) {
							saiChinhTa = false;
						} else {
							saiChinhTa = true;
						}
					} else {
						if (_syllableComposer.CouldBeUnmarkedMiddleFinalSyllable(middleSyllable, LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength + _middleSyllableLength + _finalSyllableLength + 1))) {
							saiChinhTa = false;
						} else {
							saiChinhTa = true;
						}
					}
					if (!saiChinhTa) {
						_finalSyllableLength++;
					}

					break;
			}
		}

		if (saiChinhTa) {
			_misspelledLength = 1;
		}
		return result;
	}

	/**
	 * Takes the sign off the letter at _signPosition, clears the position, and returns false with
	 * _canGoiXuLyKyTu set.
	 */
	private boolean RepeatSign() {
		// sign and tone on the same letter: keep the tone, remove only the sign
		if (_signPosition == _tonePosition) {
			ReplaceLetter(_signPosition, TV.RemoveSignFromAccentedVowels(LettersLower.charAt(_signPosition)));
			// The letter now holds the sign-free toned form, so stripping its tone gives the base
			// that later tone changes build on.
			_accentedLetter = TV.RemoveTone(LettersLower.charAt(_signPosition));
		} else {
			ReplaceLetter(_signPosition, TV.RemoveSign(LettersLower.charAt(_signPosition)));
		}
		UpdateModifiedPosition(_signPosition);
		_signPosition = -1;
		_canGoiXuLyKyTu = true;
		return false;
	}

	/**
	 * Swaps the leading part and shifts the sign and tone positions by the change in length, so
	 * replacing "c" with "kh" moves a tone at 2 to 3.
	 */
	public void ReplaceInitialSyllable(String newInitialSyllable) {
		int lenthDifference = newInitialSyllable.length() - _initialSyllableLength;

		if (lenthDifference != 0) {
			if (_signPosition >= 0) {
				_signPosition += lenthDifference;
			}
			if (_tonePosition >= 0) {
				_tonePosition += lenthDifference;
			}
		}

		String oldInitialSyllable = Letters.substring(0, _initialSyllableLength);
		LettersLower.delete(0, _initialSyllableLength);
		Letters.delete(0, _initialSyllableLength);
		LettersLower.insert(0, newInitialSyllable);

		String s;
		// Utils.IsUpper is asked after the old part is deleted, so the rest of the word decides
		// whether the new part is all capitals; otherwise TV.CheckCase decides from the old part.
		if (Utils.IsUpper(Letters)) {
			s = newInitialSyllable.toUpperCase();
		} else {
			s = TV.CheckCase(oldInitialSyllable, newInitialSyllable);
		}
		Letters.insert(0, s);

		_initialSyllableLength = s.length();

		UpdateModifiedPosition(Utils.ChieuDaiPhanBatDauTrungNhau(oldInitialSyllable, s));
	}

	/**
	 * Swaps the trailing part; Letters is cut by _finalSyllableLength before the case check, so
	 * Utils.IsUpper sees the leading part and the vowels.
	 */
	public void ReplaceFinalSyllable(String newFinalSyllable) {
		int start = _initialSyllableLength + _middleSyllableLength;
		String oldFinalSyllable = Letters.substring(start);
		Letters.setLength(Letters.length() - _finalSyllableLength);
		LettersLower.setLength(LettersLower.length() - _finalSyllableLength);
		LettersLower.append(newFinalSyllable);

		String s;
		if (Utils.IsUpper(Letters)) {
			s = newFinalSyllable.toUpperCase();
		} else {
			s = TV.CheckCase(oldFinalSyllable, newFinalSyllable);
		}
		Letters.append(s);

		_finalSyllableLength = s.length();

		UpdateModifiedPosition(_initialSyllableLength + _middleSyllableLength + Utils.ChieuDaiPhanBatDauTrungNhau(oldFinalSyllable, s));
	}

	/**
	 * Only an existing, different tone is changed, and the new mark is applied to the tone-free
	 * _accentedLetter; a flat word is left as is.
	 */
	public void ReplaceTone(int newTone) {
		if (_tone != Tone.Flat & _tone != newTone) {
			_tone = newTone;
			ReplaceLetter(_tonePosition, TV.AddTone(_accentedLetter, _tone));
			UpdateModifiedPosition(_tonePosition);
		}
	}

	private void ReplaceVowels(String newSyllable) {
		ReplaceVowels(GetMiddleSyllable(), newSyllable);
	}

	private void ReplaceVowels(String oldSyllable, String newSyllable) {
		// The sign position comes from the new vowels, offset by the leading part.
		_signPosition = _initialSyllableLength + TV.FindSignPosition(newSyllable);
		ReplaceVowels2(oldSyllable, newSyllable);
	}

	private void RemoveSignFromVowels(String oldSyllable, String newVowels) {
		_signPosition = -1;
		ReplaceVowels2(oldSyllable, newVowels);
	}

	/**
	 * Writes only the letters that differ, last to first, with each index lowering
	 * _modifiedPosition. newSyllable must be at least as long as oldSyllable, which the table
	 * pairs meet. With a tone, the tone is then re-placed for the new vowels and re-applied.
	 */
	private void ReplaceVowels2(String oldSyllable, String newSyllable) {

		for (int i = oldSyllable.length() - 1; i >= 0; i--) {
			if (oldSyllable.charAt(i) != newSyllable.charAt(i)) {
				ReplaceLetter(_initialSyllableLength + i, newSyllable.charAt(i));
				UpdateModifiedPosition(_initialSyllableLength + i);
			}
		}

		if (_tone != Tone.Flat) {
			int oldTonePosition = _tonePosition;
			_tonePosition = FindCorrectTonePosition();

			// old tonePosition must change from accented => flat
			if (oldTonePosition != _tonePosition) {
				ReplaceLetter(oldTonePosition, _accentedLetter);
			}

			_accentedLetter = LettersLower.charAt(_tonePosition);
			ReplaceLetter(_tonePosition, TV.AddTone(LettersLower.charAt(_tonePosition), _tone));
			UpdateModifiedPosition(Math.min(oldTonePosition, _tonePosition));
		}
	}

	/**
	 * Adds ktCoDau in place of the plain vowel kT0Dau, or removes it through RepeatSign when the
	 * sign is already there. The toned letter is compared through _accentedLetter first, because
	 * the buffer holds it with its tone mark and it would never equal the plain letter. Otherwise
	 * the first matching vowel from the left is signed, so E_Ê on "tem" gives "têm" when the
	 * composer accepts it.
	 */
	private boolean ProcessSigning(char kT0Dau, char ktCoDau) {
		if (_middleSyllableLength == 0) {
			_canGoiXuLyKyTu = true;
		} else {
			if (_signPosition >= 0) {
				if (_accentedLetter == ktCoDau) {
					return RepeatSign();
				}
				if (LettersLower.charAt(_signPosition) == ktCoDau) {
					return RepeatSign();
				}
				_canGoiXuLyKyTu = true;
			} else {
				if (_accentedLetter == kT0Dau) {
					return CheckSpellThenAddSign(_tonePosition, ktCoDau);
				}
				for (int i = _initialSyllableLength; i < _initialSyllableLength + _middleSyllableLength; i++) {
					if (LettersLower.charAt(i) == kT0Dau) {
						return CheckSpellThenAddSign(i, ktCoDau);
					}
				}
				// no letter can take the sign: let the caller handle the key
				_canGoiXuLyKyTu = true;
			}
		}
		return false;
	}

	/**
	 * As above, plus ktNotThanhKieu2, the other sign on the same letter: a signed letter holding
	 * it is swapped for ktCoDau, e.g. A_Â turns "ă" into "â" and A_Ă turns "â" into "ă", subject
	 * to the spelling check.
	 */
	private boolean ProcessSigning(char kt0Dau, char ktCoDau, char ktNotThanhKieu2) {
		if (_middleSyllableLength == 0) {
			_canGoiXuLyKyTu = true;
		} else {
			if (_signPosition >= 0) {
				if (_tonePosition >= 0) {
					if (_accentedLetter == ktCoDau) {
						return RepeatSign();
					}
					if (_accentedLetter == ktNotThanhKieu2) {
						return CheckSpellThenAddSign(_signPosition, ktCoDau);
					}
					_canGoiXuLyKyTu = true;
				} else {
					if (LettersLower.charAt(_signPosition) == ktCoDau) {
						return RepeatSign();
					}
					if (LettersLower.charAt(_signPosition) == ktNotThanhKieu2) {
						return CheckSpellThenAddSign(_signPosition, ktCoDau);
					}
					_canGoiXuLyKyTu = true;
				}
			} else {
				if (_accentedLetter == kt0Dau) {
					return CheckSpellThenAddSign(_tonePosition, ktCoDau);
				}
				for (int i = _initialSyllableLength; i < _initialSyllableLength + _middleSyllableLength; i++) {
					if (LettersLower.charAt(i) == kt0Dau) {
						return CheckSpellThenAddSign(i, ktCoDau);
					}
				}

				// no letter can take the sign: let the caller handle the key
				_canGoiXuLyKyTu = true;
			}
		}
		return false;
	}

	/**
	 * The tone-free vowels are looked up in themDauMap and replaced when the whole syllable passes
	 * IsSyllable, with "ươ" tried when "uơ" fails. Otherwise a match in xoaDauMap strips the marks
	 * and the method returns false. With the O_Ô tables, "to" becomes "tô" if accepted, and a
	 * second press finds "ô" only in XoaDau_O_Ô and restores "to".
	 */
	private boolean XuLyKTBoDau(Map<String, String> themDauMap, Map<String, String> xoaDauMap) {
		if (_middleSyllableLength > 0) {
			String oldSyllable = GetMiddleSyllable();
			String withSignVowels = themDauMap.get(oldSyllable);
			if (withSignVowels != null) {
				if (CheckSpellBeforeReplaceMiddleSyllable(withSignVowels, false)) {
					ReplaceVowels(oldSyllable, withSignVowels);
					return true;
				} else {
					if (withSignVowels.equals("uơ") && CheckSpellBeforeReplaceMiddleSyllable("ươ", false)) {
						ReplaceVowels(oldSyllable, "ươ");
						return true;
					}
				}
			}

			String unmarkedMiddleSyllable = xoaDauMap.get(oldSyllable);
			if (unmarkedMiddleSyllable != null) {
				RemoveSignFromVowels(oldSyllable, unmarkedMiddleSyllable);
				_canGoiXuLyKyTu = true;
			}
		}
		_canGoiXuLyKyTu = true;
		return false;
	}

	/**
	 * Acts only when the leading part is exactly one letter. d becomes đ and true is returned; đ
	 * goes back to d but returns false.
	 */
	public boolean D_Đ() {
		if (_initialSyllableLength == 1) {
			switch (LettersLower.charAt(0)) {
				case 'd':
					ReplaceLetter(0, 'đ');
					UpdateModifiedPosition(0);
					return true;
				case 'đ':
					ReplaceLetter(0, 'd');
					UpdateModifiedPosition(0);
					_canGoiXuLyKyTu = true;
					break;
				default:
					_canGoiXuLyKyTu = true;
					break;
			}
		} else {
			_canGoiXuLyKyTu = true;
		}
		return false;
	}

	public boolean A_Â() {
		return ProcessSigning('a', 'â', 'ă');
	}

	public boolean E_Ê() {
		return ProcessSigning('e', 'ê');
	}

	public boolean O_Ô() {
		return XuLyKTBoDau(ThemDau_O_Ô, XoaDau_O_Ô);
	}

	public boolean U_Ư() {
		return ProcessSigning('u', 'ư');
	}

	public boolean O_Ơ() {
		return ProcessSigning('o', 'ơ', 'ô');
	}

	public boolean UOA_ƯƠĂ__Ư() {
		// unless the key before the previous one was 'u' inside the vowels, try appending 'ư' first
		if (_region != 1 || _raw.length() < 3 || Character.toLowerCase(_raw.charAt(_raw.length() - 3)) != 'u') {
			if (AppendLetters("ư")) {
				return true;
			}
		}

		// A failed AppendLetters sets _canGoiXuLyKyTu. Clearing it lets a successful mark below,
		// which leaves the flag alone, finish with it unset.
		_canGoiXuLyKyTu = false;
		return XuLyKTBoDau(ThemDau_UOA_ƯƠĂ, XoaDau_UOA_ƯƠĂ);
	}

	public boolean UOA_ƯƠĂ() {
		return XuLyKTBoDau(ThemDau_UOA_ƯƠĂ, XoaDau_UOA_ƯƠĂ);
	}

	public boolean UO_ƯƠ() {
		return XuLyKTBoDau(ThemDau_UO_ƯƠ, XoaDau_UO_ƯƠ);
	}

	public boolean A_Ă() {
		return ProcessSigning('a', 'ă', 'â');
	}

	public boolean AEO_ÂÊÔ() {
		return XuLyKTBoDau(ThemDau_AEO_ÂÊÔ, XoaDau_AEO_ÂÊÔ);
	}

	/**
	 * Returns true after signing the letter at vt; if the signed syllable fails the check, nothing
	 * changes.
	 */
	private boolean CheckSpellThenAddSign(int vt, char ktCoDau) {
		if (CheckSpellBeforeAddSign(vt, ktCoDau)) {
			AddSignToFlatLetter(vt, ktCoDau);
		} else {
			_canGoiXuLyKyTu = true;
			return false;
		}
		return true;
	}

	/**
	 * Builds the tone-free vowels with the letter at word index vt swapped for ktCoDau; a single
	 * vowel is just ktCoDau.
	 */
	private boolean CheckSpellBeforeAddSign(int vt, char ktCoDau) {
		StringBuilder s = new StringBuilder();
		if (_middleSyllableLength == 1) {
			s.append(ktCoDau);
		} else {
			s.append(GetMiddleSyllable());
			s.setCharAt(vt - _initialSyllableLength, ktCoDau);
		}
		return CheckSpellBeforeReplaceMiddleSyllable(s.toString(), false);
	}

	/**
	 * Checks the vowels s between the leading and trailing parts in the buffer, passing null for a
	 * missing part. The trailing part is read by _finalSyllableLength, which callers sometimes set
	 * temporarily. neuka true asks CouldBeSyllable, false asks IsSyllable.
	 */
	private boolean CheckSpellBeforeReplaceMiddleSyllable(String s, boolean neuka) {
		String initialSyllable = null;
		String finalSyllable = null;
		if (_initialSyllableLength > 0) {
			initialSyllable = LettersLower.substring(0, _initialSyllableLength);
		}
		if (_finalSyllableLength > 0) {
			finalSyllable = LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
		}
		return neuka ? _syllableComposer.CouldBeSyllable(initialSyllable, s, finalSyllable) : _syllableComposer.IsSyllable(initialSyllable, s, finalSyllable);
	}

	/**
	 * Signs the letter at vt and records it as the sign position. With a tone, the letter is
	 * replaced first so that UpdateTone takes the signed, tone-free letter as _accentedLetter and
	 * moves the tone onto it, matching FindCorrectTonePosition, which picks the sign position.
	 */
	private void AddSignToFlatLetter(int vt, char ktCoDau) {
		if (_tone != Tone.Flat) {
			int oldTonePosition = _tonePosition;
			ReplaceLetter(vt, ktCoDau);
			UpdateTone(vt);
			_signPosition = vt;
			UpdateModifiedPosition(Math.min(oldTonePosition, _tonePosition));
		} else {
			ReplaceLetter(vt, ktCoDau);
			_signPosition = vt;
			UpdateModifiedPosition(_signPosition);
		}
	}

	/**
	 * Keeps the letter's case: if Letters and LettersLower agree at vt the lower form goes in,
	 * otherwise the upper one, so 'A' replaced with 'â' gives 'Â'.
	 */
	private void ReplaceLetter(int vt, char ktThuong) {
		Letters.setCharAt(vt, Letters.charAt(vt) == LettersLower.charAt(vt) ? ktThuong : Character.toUpperCase(ktThuong));
		LettersLower.setCharAt(vt, ktThuong);
	}

	/**
	 * Removes the tone only for a correctly spelled word that has one.
	 */
	public boolean RemoveTone() {
		if (_misspelledLength == 0 && _tone != Tone.Flat) {
			RemoveToneInternal();
			return true;
		} else {
			_canGoiXuLyKyTu = true;
		}

		return false;
	}

	/**
	 * Applies newTone and returns true once it is placed. Pressing the current tone again removes
	 * it and returns false, as does a word with no vowels.
	 */
	public boolean ProcessTone(int newTone) {
		if (_middleSyllableLength == 0) {
			_canGoiXuLyKyTu = true;
			return false;
		} else if (newTone == _tone) {
			RemoveToneInternal();
			_canGoiXuLyKyTu = true;
			return false;
		} else {

			// Tones strictly between Tone.Sac and Tone.Nang are refused after a trailing part that
			// TV.IsStopFinalSyllable accepts.
			if (_finalSyllableLength > 0 && (newTone > Tone.Sac) & (newTone < Tone.Nang)) {
				String finalSyllable = LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
				if (TV.IsStopFinalSyllable(finalSyllable)) {
					_canGoiXuLyKyTu = true;
					return false;
				}
			}

			// A signed word must pass the full syllable check first, except for vowels "ưo", which
			// ProcessChar leaves pending.
			if (_signPosition >= 0 && !LettersLower.substring(_initialSyllableLength, _initialSyllableLength + _middleSyllableLength).equals("ưo")) {
				if (!CheckSpellBeforeReplaceMiddleSyllable(GetMiddleSyllable(), false)) {
					_canGoiXuLyKyTu = true;
					return false;
				}
			}

			_tone = newTone;

			int correctTonePosition = FindCorrectTonePosition();

			if (_accentedLetter == 0) {
				// no accented letter yet: take the letter at the tone position
				_accentedLetter = LettersLower.charAt(correctTonePosition);
			}

			// The tone is always built on the tone-free _accentedLetter, so an existing tone is
			// replaced rather than stacked.
			char newLetter = TV.AddTone(_accentedLetter, _tone);
			ReplaceLetter(correctTonePosition, newLetter);
			_tonePosition = correctTonePosition;
			UpdateModifiedPosition(_tonePosition);
			return true;
		}
	}

	/**
	 * Writes the tone-free letter back and clears every tone field; _tonePosition must be a valid
	 * index here.
	 */
	private void RemoveToneInternal() {
		ReplaceLetter(_tonePosition, _accentedLetter);
		UpdateModifiedPosition(_tonePosition);
		_tone = Tone.Flat;
		_tonePosition = -1;
		_accentedLetter = '\0';
	}

	private void UpdateTone() {
		UpdateTone(FindCorrectTonePosition());
	}

	/**
	 * The old position gets back its tone-free letter, and the letter at the new position becomes
	 * _accentedLetter, so it must be tone-free in LettersLower.
	 */
	private void UpdateTone(int newTonePosition) {
		if (_tonePosition != newTonePosition) {
			ReplaceLetter(_tonePosition, _accentedLetter);
		}
		_accentedLetter = LettersLower.charAt(newTonePosition);
		ReplaceLetter(newTonePosition, TV.AddTone(LettersLower.charAt(newTonePosition), _tone));
		_tonePosition = newTonePosition;
	}

	public String GetLetters() {
		return Letters.toString();
	}

	public String GetLowerLetters() {
		return LettersLower.toString();
	}

	public String GetInitialSyllable() {
		return LettersLower.substring(0, _initialSyllableLength);
	}

	/**
	 * Returns the lowered vowels with the toned letter replaced by _accentedLetter, so composer
	 * checks and table lookups see tone-free vowels; it is empty when there are none.
	 */
	public String GetMiddleSyllable() {
		StringBuilder stringBuilder = new StringBuilder();
		if (_middleSyllableLength > 0) {
			if (_tonePosition >= 0) {
				if (_middleSyllableLength == 1) {
					stringBuilder.append(_accentedLetter);
				} else {
					stringBuilder.append(LettersLower.substring(_initialSyllableLength, _initialSyllableLength + _middleSyllableLength));
					stringBuilder.setCharAt(_tonePosition - _initialSyllableLength, _accentedLetter);
				}
			} else {
				stringBuilder.append(LettersLower.substring(_initialSyllableLength, _initialSyllableLength + _middleSyllableLength));
			}
		}
		return stringBuilder.toString();
	}

	public String GetFinalSyllable() {
		return _finalSyllableLength == 0 ? "" : LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
	}

	/**
	 * Unlike GetMiddleSyllable, these read the buffer directly and keep tone marks;
	 * GetMiddleFinalSyllable also includes any misspelled tail.
	 */
	public String GetInitialMiddleSyllable() {
		return LettersLower.substring(0, _initialSyllableLength + _middleSyllableLength);
	}

	public String GetMiddleFinalSyllable() {
		return LettersLower.substring(_initialSyllableLength);
	}

	/**
	 * Drops the misspelled tail from both letter buffers; _raw keeps it.
	 */
	public void RemoveMissSpelledLetters() {
		Letters.setLength(Letters.length() - _misspelledLength);
		LettersLower.setLength(LettersLower.length() - _misspelledLength);
		_misspelledLength = 0;
	}

	public String GetCorrectSpelledLetters() {
		return Letters.substring(0, Letters.length() - _misspelledLength);
	}

	/**
	 * Removes the last letter from all three buffers, _raw included.
	 */
	public void RemoveLastMissSpelledLetter() {
		_raw.setLength(_raw.length() - 1);
		Letters.setLength(Letters.length() - 1);
		LettersLower.setLength(LettersLower.length() - 1);
		_misspelledLength = 0;
	}

	/**
	 * Splits both strings on single spaces and pairs the words by position; values must have at
	 * least as many words as keys.
	 */
	private static HashMap<String, String> CreateDictionary(String keys, String values) {
		String[] keyArray = keys.split("[ ]", -1);
		String[] valueArray = values.split("[ ]", -1);
		HashMap<String, String> dictionary = new HashMap<String, String>(keyArray.length);

		for (int i = 0; i < keyArray.length; i++) {
			dictionary.put(keyArray[i], valueArray[i]);
		}

		return dictionary;
	}

	public boolean getUseAlternativeTonePlacing() {
		return _useAlternativeTonePlacing;
	}

	public void setUseAlternativeTonePlacing(boolean value) {
		_useAlternativeTonePlacing = value;
	}

	public int getInitialSyllableLength() {
		return _initialSyllableLength;
	}

	public int getFinalSyllableLength() {
		return _finalSyllableLength;
	}

	public int getMiddleSyllableLength() {
		return _middleSyllableLength;
	}

	public int getTonePosition() {
		return _tonePosition;
	}

	public int getTone() {
		return _tone;
	}

	public char getAccentedLetter() {
		return _accentedLetter;
	}

	public int getMisspelledLength() {
		return _misspelledLength;
	}

	public boolean getHasVowel() {
		return _middleSyllableLength > 0;
	}

	/**
	 * Also counts a leading đ. With no sign or tone it reads index 0, so the word must not be
	 * empty then.
	 */
	public boolean getHasSignedOrTonedLetter() {
		return HasSignedOrTonedMiddleSyllable() || LettersLower.charAt(0) == 'đ';
	}

	public boolean HasSignedOrTonedMiddleSyllable() {
		return _signPosition >= 0 || _tone != Tone.Flat;
	}

	public boolean getIsMisspelled() {
		return _misspelledLength > 0;
	}

	public int getModifiedPosition() {
		return _modifiedPosition;
	}

	public boolean getCanGoiXuLyKyTu() {
		return _canGoiXuLyKyTu;
	}

	/**
	 * Keeps the smallest index reported since the last reset, with -1 meaning none: reports of 3,
	 * then 1, then 4 leave 1. While the value is 0, nothing lowers it.
	 */
	private void UpdateModifiedPosition(int value) {
		if (_modifiedPosition < 0 | _modifiedPosition > value) {
			_modifiedPosition = value;
		}
	}

	@Override
	public String toString() {
		return Letters.toString();
	}

	/**
	 * Adds letters in capitals when the stored key _c is upper case and ss is lower. If the word
	 * already ends with them, they are removed instead by re-splitting the rest, so "tư" given "ư"
	 * becomes "t"; that path returns true with _canGoiXuLyKyTu set. Otherwise the letters are
	 * tried on a clone and appended only if the clone stays correctly spelled.
	 */
	public boolean AppendLetters(String ss) {
		String sLower = ss.toLowerCase();

		if (Character.isUpperCase(_c) && Utils.IsLower(ss)) {
			ss = ss.toUpperCase();
		}

		if (GetLowerLetters().endsWith(sLower)) {
			ss = Letters.substring(0, Letters.length() - ss.length());
			// Clear empties _raw, so _raw is saved first and restored after Append, which runs
			// with trackingRaw false.
			String rawBackUp = _raw.toString();
			Clear();
			Append(ss, false);
			_raw.append(rawBackUp);
			UpdateModifiedPosition(LettersLower.length());
			_canGoiXuLyKyTu = true;
		} else {
			Word word = clone();
			word.Append(ss, false);
			if (!word.getIsMisspelled()) {
				UpdateModifiedPosition(LettersLower.length());
				Append(ss, false);
			} else {
				_canGoiXuLyKyTu = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * The new Word shares this SyllableComposer and gets copies of the buffers and split state;
	 * _c, _cLower and _canGoiXuLyKyTu keep their defaults.
	 */
	@Override
	public Word clone() {
		Word word = new Word(_syllableComposer);
		word._raw.append(_raw.toString());
		word.Letters.append(Letters.toString());
		word.LettersLower.append(LettersLower.toString());
		word._initialSyllableLength = _initialSyllableLength;
		word._middleSyllableLength = _middleSyllableLength;
		word._finalSyllableLength = _finalSyllableLength;
		word._region = _region;
		word._signPosition = _signPosition;
		word._tonePosition = _tonePosition;
		word._tone = _tone;
		word._accentedLetter = _accentedLetter;
		word._misspelledLength = _misspelledLength;
		word._modifiedPosition = _modifiedPosition;

		word.setUseAlternativeTonePlacing(_useAlternativeTonePlacing);
		return word;
	}

	/**
	 * Deletes the last letter and shrinks whichever part ends the word, trying the misspelled tail
	 * first, then the trailing consonants, the vowels and the leading consonants. Returns true
	 * only when the word becomes empty and is cleared.
	 */
	public boolean Backspace() {
		boolean deformed = false;

		// _raw loses its last key only when it equals the deleted letter, so a letter that differs
		// from its key, such as one changed by a sign key, leaves _raw as is.
		if (_raw.charAt(_raw.length() - 1) == Letters.charAt(Letters.length() - 1)) {
			_raw.setLength(_raw.length() - 1);
		}
		Letters.setLength(Letters.length() - 1);
		LettersLower.setLength(LettersLower.length() - 1);

		if (Letters.length() == 0) {
			Clear();
			deformed = true;
		} else if (_misspelledLength > 0) {
			_misspelledLength--;

			// incorrect spelling help _tone reposition when such a syllable is corrected
			if (_misspelledLength == 0) {
				// With the tail gone the syllable is whole again, so the tone moves to where
				// FindCorrectTonePosition now puts it.
				if (_tone != Tone.Flat) {
					int correctTonePosition = FindCorrectTonePosition();

					if (correctTonePosition != _tonePosition) {
						UpdateModifiedPosition(Math.min(_tonePosition, correctTonePosition));
						UpdateTone(correctTonePosition);
					}
				}
			}
		} else {
			// The new length is also the index of the deleted letter, which the tone and sign
			// tests below compare against.
			int length = Letters.length();

			if (_finalSyllableLength > 0) {
				_finalSyllableLength--;

				// Once the trailing part is empty the tone may move back: with no sign, "hoàn"
				// minus n moves it from index 2 to 1.
				if (_finalSyllableLength == 0) {
					_region = 1;
					if (_tonePosition >= 0 && _signPosition < 0) {
						int correctTonePosition = FindCorrectTonePosition();
						if (correctTonePosition != _tonePosition) {
							UpdateModifiedPosition(Math.min(_tonePosition, correctTonePosition));
							UpdateTone(correctTonePosition);
						}
					}
				}
			} else {
				if (_middleSyllableLength > 0) {
					_middleSyllableLength--;

					if (_tone != Tone.Flat && length == _tonePosition) {
						_accentedLetter = 0;
						_tonePosition = -1;
						_tone = Tone.Flat;
					}

					// If the deleted vowel held the sign, the sign moves to a remaining last 'ư',
					// as when "ươ" loses its ơ; otherwise it is cleared.
					if (length == _signPosition) {
						if (LettersLower.charAt(LettersLower.length() - 1) == 'ư') {
							_signPosition = _initialSyllableLength + _middleSyllableLength - 1;
						} else {
							_signPosition = -1;
						}
					}

					if (_middleSyllableLength == 0) {
						_region = 0;

						// "gi" + backspace = 'g', 'i' becomes middle syllable
						if (_initialSyllableLength == 2 && LettersLower.toString().equals("gi")) {
							_initialSyllableLength = 1;
							_middleSyllableLength = 1;
							_region = 1;
						}
					} else {
						// Read as: a tone is set, the deleted letter did not hold it, and exactly
						// two vowels remain; only then is the tone re-placed.
						if (_tone != Tone.Flat & length == _tonePosition == false && _middleSyllableLength == 2) {
							int correctTonePosition = FindCorrectTonePosition();
							if (correctTonePosition != _tonePosition) {
								UpdateModifiedPosition(Math.min(_tonePosition, correctTonePosition));
								UpdateTone(correctTonePosition);
							}
						}
					}
				} else {
					// With no vowels, the letter came from the leading part.
					_initialSyllableLength--;
				}
			}
		}

		return deformed;
	}

	/**
	 * True for a word with vowels, no misspelled letters and a CheckSpell() result of false.
	 */
	public boolean HasVowelAndCorrectSpelling() {
		return _middleSyllableLength > 0 && _misspelledLength == 0 && !CheckSpell();
	}

	/**
	 * True when the word has vowels and some mark (sign, tone or a leading đ) yet has misspelled
	 * letters or CheckSpell() returns true; RestoreRaw then re-parses the keys as typed.
	 */
	public boolean ShouldRestoreRaw() {
		return _middleSyllableLength != 0 && getHasSignedOrTonedLetter() && (_misspelledLength > 0 || CheckSpell());
	}

	/**
	 * Returns true when the word does not pass, judged by its region. A single vowel is judged by
	 * TV.IsUnstopableSyllable. Several vowels fail unless IsUnstopableSyllable rejects them and
	 * CouldBeSyllable accepts the syllable. A trailing part is judged by the stop-consonant tone
	 * rule and IsMiddleFinalSyllable. Region 0 gives false.
	 */
	public boolean CheckSpell() {
		boolean result = false;
		switch (_region) {
			case 1: {
				if (_middleSyllableLength == 1) {
					result = TV.IsUnstopableSyllable(GetMiddleSyllable());
					break;
				}
				String middleSyllable = GetMiddleSyllable();
				if (!TV.IsUnstopableSyllable(middleSyllable) && CheckSpellBeforeReplaceMiddleSyllable(middleSyllable, true)) {
					break;
				}
				result = true;
				break;
			}
			case 2: {
				result = false;
				String finalSyllable = LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
				// Tones strictly above Tone.Sac and below Tone.Nang fail when
				// TV.IsStopFinalSyllable accepts the trailing part, as ProcessTone also enforces.
				if (_tone > Tone.Flat && (_tone > Tone.Sac) & (_tone < Tone.Nang)) {
					result = TV.IsStopFinalSyllable(finalSyllable);
				}
				if (!result & _middleSyllableLength > 0) {
					if (_syllableComposer.IsMiddleFinalSyllable(GetInitialSyllable(), GetMiddleSyllable(), finalSyllable)) {
						result = false;
					} else {
						result = true;
					}
				}
				break;
			}
			default:
				break;
		}
		return result;
	}

	/**
	 * The index is taken from the current letters and _raw before Parse replaces the letters;
	 * Parse then re-splits the keys as typed, dropping every applied mark. Parse leaves
	 * _modifiedPosition alone, so the index can only lower it.
	 */
	public void RestoreRaw() {
		int i = Utils.ChieuDaiPhanBatDauTrungNhau(Letters.toString(), _raw.toString());
		Parse(_raw.toString());
		UpdateModifiedPosition(i);
	}

	/**
	 * True when LettersLower differs from the keys in _raw, compared case-sensitively.
	 */
	public boolean IsModified() {
		return LettersLower.length() != _raw.length() || !LettersLower.toString().equals(_raw.toString());
	}

	/**
	 * Computes where the tone belongs from the current lengths. With a one-letter leading part,
	 * "hoa" gives 1 (o), "hoai" gives 2 (a) and "hoan" gives 2 (a). With alternative placing on,
	 * "hoa" gives 2, because "oa" is listed in CacMiddleSyllableCoTheBoDauThanhKieu2.
	 */
	private int FindCorrectTonePosition() {
		if (_signPosition < 0) {
			if (_middleSyllableLength == 1) {
				// if only one vowel, obviously, you add it there
				return _initialSyllableLength;
			} else {
				if (_useAlternativeTonePlacing && Utils.contains(CacMiddleSyllableCoTheBoDauThanhKieu2, GetMiddleSyllable())) {
					return _initialSyllableLength + 1;
				} else if (_finalSyllableLength == 0) {
					// no final consonant: tone on the middle vowel of three, else on the first vowel
					return _initialSyllableLength + (_middleSyllableLength == 3 ? 1 : 0);
				} else {
					// with a final consonant: tone on the second vowel
					return _initialSyllableLength + 1;
				}
			}
		} else {
			return _signPosition;
		}
	}

	/**
	 * Public form of the move UpdateTone makes, for a toned word; the modified position is taken
	 * before _tonePosition changes.
	 */
	public void CorrectTonePosition() {
		if (_tone == Tone.Flat) {
			return;
		}

		int correctTonePosition = FindCorrectTonePosition();

		if (_tonePosition != correctTonePosition) {
			ReplaceLetter(_tonePosition, _accentedLetter);
			_accentedLetter = LettersLower.charAt(correctTonePosition);
			ReplaceLetter(correctTonePosition, TV.AddTone(_accentedLetter, _tone));

			UpdateModifiedPosition(Math.min(correctTonePosition, _tonePosition));
			_tonePosition = correctTonePosition;
		}
	}

	/**
	 * Starts a fresh report: the modified position goes back to -1 so the next edit is recorded,
	 * and the flag is cleared.
	 */
	public void ResetProperties() {
		_modifiedPosition = -1;
		_canGoiXuLyKyTu = false;
	}

	/**
	 * Empties all three buffers and resets the split; _modifiedPosition, _canGoiXuLyKyTu and
	 * _useAlternativeTonePlacing keep their values.
	 */
	public void Clear() {
		_raw.setLength(0);
		Letters.setLength(0);
		LettersLower.setLength(0);
		Initialize();
	}

	private void Initialize() {
		_initialSyllableLength = 0;
		_middleSyllableLength = 0;
		_finalSyllableLength = 0;
		_misspelledLength = 0;
		_region = 0;
		// -1 is the value that tests such as _signPosition >= 0 treat as none.
		_signPosition = -1;
		_tone = Tone.Flat;
		_tonePosition = -1;
		_accentedLetter = '\0';
	}

	public int getRegion() {
		return _region;
	}
}
