/*
 * Turns a stream of keystrokes into Vietnamese text edits. Each key either updates the in-progress
 * Word or extends a run of non-word characters, and the result is reported on the shared output
 * object as text to erase (Backspace), text to type (SendString) and sometimes a caret move
 * (LeftKeyCount). Committed text lives in _letters and _words, and _nonWordLengths records the
 * non-letter run in front of each word, so Back, Backspace and PopCD0TV can walk the buffer
 * backwards and reopen earlier words. When a word ends, EndWord applies macros, syllable
 * shortcuts, an automatic tone, dictionary-based spelling fixes and restoration of raw keys,
 * pushing each replacement on an undo stack that Undo consumes. Several setters add or remove
 * syllables in the shared SyllableComposer, and setKeyMap has to be called before keys are fed in.
 */
package telrezo.core;

import dortazo.DotNetToJavaStringHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import dortazo.Tuple1;
import dortazo.Utils;

public final class InputProcessor {

	/**
	 * Leaves _keyMap unset, so setKeyMap has to run before OnChar, because Process reads the map.
	 * The option setters called here rely on the fields they compare against still holding their
	 * defaults.
	 */
	public InputProcessor(CompoundWordDictionaryManager compoundWordDictionaryManager, SyllableComposer syllableComposer, IDictionary dictionary, IClipboardService clipboardService) {
		this.setMacros(new Macro[0]); // avoid null pointer exception
		this._advancedMacrosVars = new HashMap<String, String>();
		this._advancedMacros = new HashMap<String, String>();

		this.IgnoreMacroCase = true;
		this.setIsMacroEnabled(true);
		this._output = new InputProcessorOutput();
		this._compoundWordDictionaryManager = compoundWordDictionaryManager;
		this._dictionary = dictionary;
		this._clipboardService = clipboardService;
		this.setRestoreMisspelledWord(true);

		_syllableComposer = syllableComposer;
		// The field starts false, so this call flips it and adds every entry of
		// TV.UncommonInitialSyllables to the composer. It has to follow the assignment of
		// _syllableComposer because the setter uses it.
		this.setUseLessCommonInitialSyllables(true);
	}

	/**
	 * Set by OnChar, OnCharNoVNProcessing and Parse. While it is false, Clear does nothing.
	 */
	private boolean _hasData;

	public InputProcessorOutput getOutput() {
		return _output;
	}
	/**
	 * One shared object: each SetOutput call overwrites its Backspace and SendString fields in
	 * place.
	 */
	private InputProcessorOutput _output;

	public boolean getHasData() {
		return _hasData;
	}

	public SyllableComposer getSyllableComposer() {
		return _syllableComposer;
	}
	private SyllableComposer _syllableComposer;


	public boolean getUseAlternativeTonePlacing() {
		return _useAlternativeTonePlacing;
	}

	/**
	 * Pushes the new value into every committed word and into the composing word so they all
	 * agree. TaoWordMoi and CreateWord copy the field into each word they create.
	 */
	public void setUseAlternativeTonePlacing(boolean value) {
		if (_useAlternativeTonePlacing != value) {
			_useAlternativeTonePlacing = value;
			for (Word tuTv: _words) {
				tuTv.setUseAlternativeTonePlacing(value);
			}
			if (_word != null) {
				_word.setUseAlternativeTonePlacing(value);
			}
		}
	}
	private boolean _useAlternativeTonePlacing;

	public boolean getAllowContinuousWords() {
		return _allowContinuousWords;
	}

	public void setAllowContinuousWords(boolean value) {
		_allowContinuousWords = value;
	}

	public boolean getCheckSpellingUsingDictionary() {
		return _checkSpellingUsingDictionary;
	}

	/**
	 * Read only in EndWord, where a modified word that _dictionary does not contain is put back to
	 * its raw keys if restoring is on.
	 */
	public void setCheckSpellingUsingDictionary(boolean value) {
		_checkSpellingUsingDictionary = value;
	}

	public boolean getRestoreMisspelledWord() {
		return _restoreMisspelledWord;
	}

	/**
	 * When off, EndWord never reverts a finished word to its raw keys, so _missSpelledWord stays
	 * null and Undo takes its other branches.
	 */
	public void setRestoreMisspelledWord(boolean value) {
		_restoreMisspelledWord = value;
	}

	public boolean getUseLessCommonInitialSyllables() {
		return _useLessCommonInitialSyllables;
	}

	/**
	 * Acts only on a real change. Enabling adds each uncommon initial with its mapped value to the
	 * composer. Disabling removes them, except keys that an enabled initial-syllable shortcut
	 * still needs.
	 */
	public void setUseLessCommonInitialSyllables(boolean value) {
		if (_useLessCommonInitialSyllables != value) {
			_useLessCommonInitialSyllables = value;
			if (_useLessCommonInitialSyllables) {
				for (Map.Entry<String, String> item: TV.UncommonInitialSyllables.entrySet()) {
					_syllableComposer.AddInitialSyllable(item.getKey(), item.getValue());
				}
			} else {
				for (String chuoi: TV.UncommonInitialSyllables.keySet()) {
					// For example "f" is kept while the initial shortcuts are on, because that
					// table also registers it.
					if (!_isInitialSyllableMacroEnabled || !Utils.contains(CacChuoiGoTatInitialSyllable, chuoi)) {
						//Khong xoa nhung chuoi trong luat go tat
						_syllableComposer.RemoveInitialSyllable(chuoi);
					}
				}
			}
		}
	}

	public boolean getChanPhimKhiGoTat() {
		return _chanPhimKhiGoTat;
	}

	/**
	 * Read by EndWord. When set, a space or '\0' that triggers a macro is reported as handled and
	 * is not appended to the buffer.
	 */
	public void setChanPhimKhiGoTat(boolean value) {
		_chanPhimKhiGoTat = value;
	}

	public Macro[] getMacros() {
		return _macros;
	}

	/**
	 * Stored as given. CheckMacros walks the array in order and the first match wins, so a null
	 * array would fail there.
	 */
	public void setMacros(Macro[] value) {
		_macros = value;
	}

	public boolean getIsInitialSyllableMacroEnabled() {
		return _isInitialSyllableMacroEnabled;
	}

	/**
	 * Enabling registers each shortcut initial with its replacement in the composer. Disabling
	 * removes them, but leaves any that the uncommon-initial option still supplies.
	 */
	public void setIsInitialSyllableMacroEnabled(boolean value) {
		if (_isInitialSyllableMacroEnabled != value) {
			_isInitialSyllableMacroEnabled = value;
			if (_isInitialSyllableMacroEnabled) {
				for (int i = 0; i < CacChuoiGoTatInitialSyllable.length; i++) {
					// The two arrays are parallel: index 0 pairs "f" with "ph", index 1 "j" with
					// "gi", index 2 "w" with "qu".
					_syllableComposer.AddInitialSyllable(CacChuoiGoTatInitialSyllable[i], CacChuoiKetQuaGoTatInitialSyllable[i]);
				}
			} else {
				for (String chuoi: CacChuoiGoTatInitialSyllable) {
					if (!_useLessCommonInitialSyllables || !TV.UncommonInitialSyllables.containsKey(chuoi)) {
						//Khong xoa nhung chuoi khong chuan trong danh sach uncommon neu con duoc su dung
						_syllableComposer.RemoveInitialSyllable(chuoi);
					}
				}
			}
		}
	}

	public boolean getIsFinalSyllableMacroEnabled() {
		return _isFinalSyllableMacroEnabled;
	}

	/**
	 * Same pattern for finals ("g" to "ng", "h" to "nh", "k" to "ch"). Unlike the initials,
	 * removal here is unconditional.
	 */
	public void setIsFinalSyllableMacroEnabled(boolean value) {
		if (_isFinalSyllableMacroEnabled != value) {
			_isFinalSyllableMacroEnabled = value;
			if (_isFinalSyllableMacroEnabled) {
				for (int i = 0; i < CacChuoiGoTatFinalSyllable.length; i++) {
					_syllableComposer.AddFinalSyllable(CacChuoiGoTatFinalSyllable[i], CacChuoiKetQuaGoTatFinalSyllable[i]);
				}
			} else {
				for(String chuoi: CacChuoiGoTatFinalSyllable) { 
					_syllableComposer.RemoveFinalSyllable(chuoi);
				}
			}
		}
	}

	public boolean getIsAdvancedMacroEnabled() {
		return _isAdvancedMacroEnabled;
	}
		
	public void setIsAdvancedMacroEnabled(boolean value) {
		_isAdvancedMacroEnabled = value;
	}

	public boolean getCorrectMisspelledCompoundWord() {
		return _correctMisspelledCompoundWord;
	}

	/**
	 * Enabling sticks only if the manager's Init returns true, and only then is this processor
	 * registered. Disabling always clears the flag and unregisters.
	 */
	public void setCorrectMisspelledCompoundWord(boolean value) {
		if (_correctMisspelledCompoundWord != value) {
			if (value) {
				_correctMisspelledCompoundWord = _compoundWordDictionaryManager.Init();
				if (_correctMisspelledCompoundWord) {
					_compoundWordDictionaryManager.Register(this);
				}
			} else {
				_correctMisspelledCompoundWord = false;
				_compoundWordDictionaryManager.Unregister(this);
			}
		}
	}
	
	public boolean getCorrectMisspelledSingleWord() {
		return _correctMisspelledSingleWord;
	}

	public void setCorrectMisspelledSingleWord(boolean value) {
		_correctMisspelledSingleWord = value;
	}

	public boolean getTuThemDauSac() {
		return _tuThemDauSac;
	}

	/**
	 * When on, EndWord gives a flat-toned word whose final syllable TV.IsStopFinalSyllable accepts
	 * the sắc tone.
	 */
	public void setTuThemDauSac(boolean value) {
		_tuThemDauSac = value;
	}

	public boolean getIsMacroEnabled() {
		return _isMacroEnabled;
	}

	public void setIsMacroEnabled(boolean value) {
		_isMacroEnabled = value;
	}

	public boolean GetIs2SpaceToDotMacroEnabled() {
		return _is2SpaceToDotMacroEnabled;
	}

	/**
	 * EndWord checks this rule before the ordinary macros, so when both apply the two-space rule
	 * wins.
	 */
	public void SetIs2SpaceToDotMacroEnabled(boolean value) {
		_is2SpaceToDotMacroEnabled = value;
	}

	public HashMap<Character, KeyFunction> getKeyMap() {
		return _keyMap;
	}

	/**
	 * Keys are looked up by their Character.toLowerCase form, so entries need lowercase characters
	 * to be found.
	 */
	public void setKeyMap(HashMap<Character, KeyFunction> value) {
		_keyMap = value;
	}

	/**
	 * Without a composing word and with the flag set, the trailing non-word run is dropped:
	 * _letters "xin chao,," with _nonWordLength 2 gives "xin chao". With a composing word, its
	 * letters are appended and the flag has no effect.
	 */
	public String GetBufferedString(boolean removeMisspelledLetters) {
		String s = _letters.toString();

		if (_word == null) {
			if (removeMisspelledLetters) {
				s = s.substring(0, s.length() - _nonWordLength);
			}
		} else {
			s = s + _word.toString();
		}

		return s;
	}

	/**
	 * Returns null when no word is being composed, not an empty string.
	 */
	public String GetTypedLetters() { 
		if (_word == null) {
            return null;
        }
		else {
		    return _word.toString();
        }
	}
	
	public Word GetComposingWord() {
		return _word;
	}

	/**
	 * Lists the composing word first, then committed words newest first.
	 */
	public String GetDebugInfo() {
		StringBuilder sb = new StringBuilder();

		sb.append("Letters=" + _letters).append("\n");
		sb.append("----------").append("\n");
		if (_word != null) {
			sb.append(_word.GetInfo());
			sb.append("----------").append("\n");
		}
		for (int i = _words.size() - 1; i >= 0; i--) {
			sb.append(_words.get(i).GetInfo());
			sb.append("----------").append("\n");
		}

		return sb.toString();
	}

	/**
	 * Resets the buffer, word stacks and undo history only when some input arrived since the last
	 * Clear.
	 */
	public void Clear() {
		if (_hasData) {
			_hasData = false;
			_words.clear();
			_word = null;
			_nonWordLengths.clear();
			_nonWordLength = 0;
			_letters.setLength(0);
			_missSpelledWord = null;
			_undoEntries.clear();
		}
	}

	/**
	 * Saves the length of the non-word run that precedes the new word, so PopCD0TV can restore it
	 * when the word is deleted again. The clone taken here is the "before" state that output diffs
	 * compare against.
	 */
	private void TaoWordMoi() {

		_nonWordLengths.add(_nonWordLength);
		_nonWordLength = 0;
		_missSpelledWord = null;
		_word = new Word(_syllableComposer);
		_word.setUseAlternativeTonePlacing(_useAlternativeTonePlacing);
		_word.ResetProperties();
		_wordClone =_word.clone();
	}

	/**
	 * Commits the composing word: its letters move into _letters, which otherwise never hold the
	 * composing word's letters. _wordClone is dropped too, so GetLastChars falls back to _letters.
	 */
	private void PushWord() {

		if (_word != null) {
			_letters.append(_word.Letters.toString());
			_words.add(_word);
			_word = null;
			_wordClone = null;
		}
	}

	/**
	 * Reverse of PushWord: the last committed word becomes the composing word again and its
	 * letters are cut from _letters. A word remembered for Undo as restored is then no longer the
	 * last committed word, so it is forgotten.
	 */
	private void PopWord() {

		if (_words.size() > 0) {
			_missSpelledWord = null;
			_word = _words.get(_words.size() - 1);
			_words.remove(_words.size() - 1);
			int length = _word.Letters.length();
			_letters.setLength(_letters.length() - length);
		}
	}

	/**
	 * Undoes the _nonWordLengths push made when the current word started. If the restored run is
	 * 0, the previous word sat directly before it, so that word is reopened as the composing word.
	 */
	private void PopCD0TV() {

		if (_nonWordLengths.size() > 0) {
			_nonWordLength = _nonWordLengths.get(_nonWordLengths.size() - 1);
			_nonWordLengths.remove(_nonWordLengths.size() - 1);
			if (_nonWordLength == 0) {
				PopWord();
			}
		}
	}

	/**
	 * Cuts n leading characters from both strings before storing them. The text to erase and the
	 * text to type are written together.
	 */
	private void SetOutput(String backspace, String s) {
		int n = Utils.ChieuDaiPhanBatDauTrungNhau(backspace, s);

		if (n > 0) {
			backspace = backspace.substring(n);
			s = s.substring(n);
		}

		getOutput().Backspace = backspace;
		getOutput().SendString = s;
	}

	/**
	 * The erased text is taken from the tail of the pre-edit clone when one exists, so it matches
	 * what is on screen before the change.
	 */
	private void SetOutput(int backspaceLength, String s) {
		getOutput().Backspace = GetLastChars(backspaceLength);
		getOutput().SendString = s;
	}

	/**
	 * Returns what Process returns for the key.
	 */
	public boolean OnChar(char c, boolean isNumpad) {
		_hasData = true;
		return Process(c, isNumpad);
	}

	/**
	 * Letters and digits are only counted into the non-word run, so no Vietnamese composing
	 * happens. Other characters end the word as usual.
	 */
	public boolean OnCharNoVNProcessing(char c, boolean isNumpad) {
		boolean result;
		_hasData = true;

		if (Character.isLetterOrDigit(c)) {
			_nonWordLength++;
			_letters.append(c);
			result = false;
		} else {
			result = EndWord(c);
		}

		return result;
	}

	/**
	 * Returns filters for suggestion lookup, or null when nothing applies, including after a
	 * misspelled word.
	 */
	public String[] GetSuggestionFilters() {
		if (_word != null) { // dang go tu
			// Two filters ("prev cur" and "cur") are offered only when the previous word is
			// correctly spelled and separated from the composing word by exactly one space.
			if (_words.size() > 0 && !_words.get(_words.size() - 1).getIsMisspelled()&& _nonWordLengths.size() > 0 && _nonWordLengths.get(_nonWordLengths.size() - 1) == 1 && _letters.charAt(_letters.length() - 1) == ' ') {
				return new String[] { String.format("%1$s %2$s", _words.get(_words.size() - 1), _word), _word.toString() };
			} else {
				return new String[] { _word.toString() };
			}
		} else {
			if (_words.size() > 0 && !_words.get(_words.size() - 1).getIsMisspelled()) {
				// The last committed word ends the buffer, so its letters alone are the filter.
				if (_nonWordLength == 0) { // TU TV moi phia sau
					return new String[] { _words.get(_words.size() - 1).Letters.toString() };
				} else if (_nonWordLength == 1 && _letters.charAt(_letters.length() - 1) == ' ') {
					return new String[] { String.format("%1$s ", _words.get(_words.size() - 1)) };
				}
			}
		}
		return null;
	}

	/**
	 * Fixes tone positions and adjusts case to match the typed filter, then adds a trailing space.
	 * The pair is pushed on the undo stack, so Undo can swap the expansion back for the filter
	 * while it still ends the buffer.
	 */
	public void Expand(String filter, String result) {
		String s = CorrectTonePosition(result);
		String expanded = CheckCaseWhenExpandText(filter, s) + " ";
		_undoEntries.push(new UndoEntry(filter, expanded));
		SetOutput(filter, expanded);
		// Back removes the filter's characters from the state. Parse then re-reads the expansion
		// so _words, _letters and the composing word match the new screen text.
		Back(filter.length());
		Parse(expanded);
	}

	public void Undo() {
		String ketQua;
		String thayThe;
		UndoEntry undoEntry;
		boolean removeMisspelledLetters;
		// Entries are popped until one's result still ends the buffer. Entries that no longer
		// match are discarded, not kept.
		while (_undoEntries.size() > 0) {
			undoEntry = _undoEntries.pop();
			ketQua = undoEntry.KetQua;
			// If the stored result ends with a letter or digit, any non-word characters typed
			// after it are ignored for the match and then carried onto both sides. For example,
			// result "abc" with "," typed after it erases "abc," and types the original plus ",".
			removeMisspelledLetters = Character.isLetterOrDigit(ketQua.charAt(ketQua.length() - 1));
			if (GetBufferedString(removeMisspelledLetters).endsWith(ketQua)) {
				if (removeMisspelledLetters) {
					String misspelledLetters = _letters.substring(_letters.length() - _nonWordLength);
					ketQua += misspelledLetters;
					thayThe = undoEntry.ThayThe + misspelledLetters;
				} else {
					thayThe = undoEntry.ThayThe;
				}
				SetOutput(ketQua, thayThe);
				Back(ketQua.length());
				Parse(thayThe);
				return;
			}
		}

		// No undo entry applies: this reverts the most recent automatic change to a word.
		if (_word == null) {
			if (_missSpelledWord != null) {
				Word lastWord = _words.get(_words.size() - 1);
				String misspelledLetters = _letters.substring(_letters.length() - _nonWordLength);
				ketQua = lastWord + misspelledLetters;
				boolean removeMissSpelledLetters;
				// A remembered word that has misspelled letters or passes CheckSpell is reopened
				// for editing with those letters removed. Otherwise it is committed again followed
				// by the same trailing run.
				if (_missSpelledWord.getMisspelledLength() > 0 || _missSpelledWord.CheckSpell()) {
					removeMissSpelledLetters = true;
				} else {
					removeMissSpelledLetters = false;
				}
				if (removeMissSpelledLetters){
					thayThe = _missSpelledWord.GetCorrectSpelledLetters();
				} else{
					thayThe = _missSpelledWord + misspelledLetters;
				}
				SetOutput(ketQua, thayThe);
				int backspaceLength = ketQua.length();
				// Removes the last word and its trailing run from _letters, so the branch below
				// can either re-append the replacement or leave the word open.
				_letters.setLength(_letters.length() - backspaceLength);
				if (_words.size() > 0) {
					_words.remove(_words.size() - 1);
				}

				if (removeMissSpelledLetters) {
					_nonWordLength = 0;
					_word = _missSpelledWord;
					_word.RemoveMissSpelledLetters(); //Xóa các kí tự đã sửa bàn phím
				} else {
					_letters.append(thayThe);
					_words.add(_missSpelledWord);
				}
				_missSpelledWord = null;
			} else if (_words.size() > 0) {
				// Reverts the last committed word to its raw keys only if it was modified, and
				// rewrites its text plus the trailing run in _letters.
				Word lastWord = _words.get(_words.size() - 1);
				if (lastWord.IsModified()) {
					String misspelledLetters = _letters.substring(_letters.length() - _nonWordLength);
					ketQua = lastWord + misspelledLetters;
					lastWord.RestoreRaw();
					thayThe = lastWord + misspelledLetters;
					SetOutput(ketQua, thayThe);
					int backspaceLength = ketQua.length();
					_letters.setLength(_letters.length() - backspaceLength);
					_letters.append(thayThe);
				}
			}
		} else {
			// Takes a fresh clone so RestoreWord diffs the current on-screen form against the raw
			// form.
			_wordClone = _word.clone();
			RestoreWord();
		}
	}

	/**
	 * Erases the last word together with the spaces after it, as GetLastWord picks it from the
	 * full buffer.
	 */
	public void DeleteWord() {
		String word = GetLastWord(GetBufferedString(false));
		if (word.length() > 0) {
			SetOutput(word, "");
			Back(word.length());
		}
	}

	/**
	 * Counts trailing spaces, then one run of characters of the same kind (letters/digits or not)
	 * up to a space. For "ab cd  " it returns "cd  ". A string of only spaces comes back whole.
	 */
	private static String GetLastWord(String s) {
		if (!DotNetToJavaStringHelper.isNullOrEmpty(s)) {
			boolean isLetterOrDigit = false;
			int n = 0;
			int i;

			for (i = s.length() - 1; i >= 0; i--) {
				n++;
				if (s.charAt(i) != ' ') {
					isLetterOrDigit = (Character.isLetterOrDigit(s.charAt(i)));
					break;
				}
			}

			// At i == 0 the first character already closed the run, so there is nothing further to
			// scan.
			if (i > 0) {
				i--;
				for (; i >= 0; i--) {
					if (s.charAt(i) == ' ' || isLetterOrDigit != (Character.isLetterOrDigit(s.charAt(i)))) {
						break;
					}
					n++;
				}
			}

			return (n == 0) ? "" : s.substring(s.length() - n);
		}

		return "";
	}

	/**
	 * Removes characters from the end of the state. Non-word characters go one by one; a word is
	 * always removed whole, with its preceding run restored by PopCD0TV. With "xin, " (run 2),
	 * Back(3) drops ", " and then all of "xin", leaving length at -2.
	 */
	private void Back(int length) {
		int n;
		while (length > 0) {
			if (_nonWordLength > 0) {
				n = Math.min(length, _nonWordLength);
				length -= n;
				_nonWordLength -= n;
				_letters.setLength(_letters.length() - n);
			} else {
				if (_word == null) {
					PopWord();
				}
				if (_word != null) {
					length -= _word.Letters.length();
					_word = null;
					PopCD0TV();
				}
			}
		}
    }

	/**
	 * Splits s into letter runs and everything else; digits count as non-word here. Each completed
	 * run becomes a committed word. _letters receives s up to the start of a trailing word, and
	 * that word becomes the composing word. This keeps the rule that _letters never holds the
	 * composing word's letters.
	 */
	public void Parse(String s) {
		int wordPosition = -1;
		for (int i = 0; i < s.length(); i++){
			if(Character.isLetter(s.charAt(i))){
				if(wordPosition < 0){
					wordPosition = i;
					// Records the run in front of this word just as TaoWordMoi does, so Back and
					// PopCD0TV can unwind parsed text.
					_nonWordLengths.add(_nonWordLength);
					_nonWordLength = 0;
				}
			} else{
				if(wordPosition < 0){
					_nonWordLength++;
				} else{
					_words.add(CreateWord(s.substring(wordPosition, i)));
					wordPosition = -1;
					// The non-letter that ended the word is the first character of the new run.
					_nonWordLength = 1;
				}
			}
		}
		if (wordPosition < 0){
			_letters.append(s);
		} else{
			_word = CreateWord(s.substring(wordPosition, s.length()));
			_letters.append(s.substring(0, wordPosition));
		}
		_hasData = true;
	}

	/**
	 * Returns true only when this method supplies the replacement output itself.
	 */
	public boolean Backspace() {
		boolean result;
		if (_nonWordLength > 0) { // Delete char
			_nonWordLength--;
			_letters.setLength(_letters.length() - 1);
			// Once the run is empty, the word before it is reopened so the next backspace edits
			// that word.
			if (_nonWordLength == 0) {
				PopWord();
			}
			result = false;
		} else { // Delete syllable
			if (_word == null) {
				PopWord();
			}
			if (_word != null) {
				_word.ResetProperties();
				_wordClone = _word.clone();
				result = _word.Backspace();
				// The word became empty: it is dropped, its preceding run is restored, and one
				// character of the pre-edit clone is erased.
				if (result) {
					_word = null;
					PopCD0TV();
					SetOutput(1, null);
					result = false;
				} else {
					// A deletion that reshapes earlier letters needs a retype. With new length 4
					// and modified position 2, the last 3 characters of the old form are erased
					// and 2 are sent.
					if (_word.getModifiedPosition() >= 0) {
						int length = _word.Letters.length() - _word.getModifiedPosition();
						SetOutput(length + 1, _word.Letters.substring(_word.getModifiedPosition(), _word.getModifiedPosition() + length));
						result = true;
					} else {
						SetOutput(1, null);
						result = false;
					}
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns whether this processor cancels the key. A first escape key returns true at once
	 * without touching the word.
	 */
	private boolean Process(char c, boolean isNumpad) {
		boolean result = true;
		char cLower = Character.toLowerCase(c);
		boolean cancel = false;
		if (_word == null) { // Bat dau go tu moi
			boolean laPhimTaoChu = false;
			if (!isNumpad && _keyMap.containsKey(cLower)) {
				KeyFunction keyFunction = _keyMap.get(cLower);
				// Keys bound to a string value or to a basic function in the UOA_ƯƠĂ__Ư.._ƯƠ range
				// can start a word by themselves. Any other mapped key outside a word is just a
				// non-word character.
				if (keyFunction.useStringValue || (keyFunction.basicKeyFunction >= BasicKeyFunction.UOA_ƯƠĂ__Ư && keyFunction.basicKeyFunction <= BasicKeyFunction._ƯƠ)) {
					laPhimTaoChu = true;
				}
			}
			if (laPhimTaoChu) {
				TaoWordMoi();
				_word.Preprocess(c, cLower);
				cancel = ProcessFunctionKey(_keyMap.get(cLower));
			} else if (Character.isLetter(c)) {
				TaoWordMoi();
				_word.Preprocess(c, cLower);
				cancel = _word.ProcessChar();
			} else {
				_nonWordLength++;
				_letters.append(c);
			}
		} else if (_word.getIsMisspelled()) { //From now on will do nothing to misspelled word till end word
			if (Character.isLetterOrDigit(c)) {
				_word.ResetProperties();
				_word.AppendChar(c, cLower);
			} else {
				EndWord(c);
			}
		} else if (!_keyMap.containsKey(cLower)) { // Ký tự thường
			_isEscaped = false;
			cancel = ProcessChar(c, cLower);
		} else if (!isNumpad && !_keyMap.get(cLower).useStringValue && _keyMap.get(cLower).basicKeyFunction == BasicKeyFunction.Thoat) {
			if (!_isEscaped) {
				_isEscaped = true;
				return result;
			} else {
				_isEscaped = false;
				cancel = ProcessChar(c, cLower); //escaped char mean normal char that has in keymap
			}
		} else if (_isEscaped) {
			_isEscaped = false;
			cancel = ProcessChar(c, cLower); //escaped char mean normal char that has in keymap
		} else {
			// Properties are reset and the clone taken before the key acts, so the diff below
			// measures only this key's change.
			_word.ResetProperties();//clear untoned positition before preform action
			_wordClone = _word.clone();

			_word.Preprocess(c, cLower);
			if (isNumpad) {
				cancel = ProcessChar(c, cLower);
			} else {
				cancel = ProcessFunctionKey(_keyMap.get(cLower));
			}
		}

		if (_word != null) {

			boolean ketThucTu = false;
			// The word asks for ordinary character handling: letters and digits are processed, and
			// any other character ends the word after output is set.
			if (_word.getCanGoiXuLyKyTu()) {

				if (Character.isLetterOrDigit(c)) {
					cancel = _word.ProcessChar();
				} else {
					ketThucTu = true;
				}
			}

			boolean ketThucTu2 = false;
			boolean taoTuMoi = false;
			// With continuous words allowed, a misspelled tail ends this word. If the word has
			// more than one letter, its last misspelled letter is removed so the key can start a
			// new word.
			if (_allowContinuousWords && _word.getMisspelledLength() > 0) {
				ketThucTu2 = true;
				if (_word.Letters.length() > 1) {
					taoTuMoi = true;
				}
			}

			if (taoTuMoi) {
				_word.RemoveLastMissSpelledLetter();
			}

			// Erases from the modified position to the end of the old form. If the key is not
			// cancelled, one character fewer is sent unless the word is ending. With clone length
			// 4, modified position 2 and new length 5, 2 characters are erased and 3 or 2 are
			// sent.
			if (_word.getModifiedPosition() >= 0) {
				int backspaceLength = _wordClone.Letters.length() - _word.getModifiedPosition();
				if (cancel) {
					int length = _word.Letters.length() - _word.getModifiedPosition();
					SetOutput(backspaceLength, _word.Letters.substring(_word.getModifiedPosition(), _word.getModifiedPosition() + length));
				} else {
					int length;
					if (ketThucTu || ketThucTu2) {
						length = _word.Letters.length() - _word.getModifiedPosition();
					} else {
						length = _word.Letters.length() - 1 - _word.getModifiedPosition();
					}
					SetOutput(backspaceLength, _word.Letters.substring(_word.getModifiedPosition(), _word.getModifiedPosition() + length));
				}
			}

			if (ketThucTu) {
				EndWord(c);
				return false;
			}

			if (ketThucTu2) {
				cancel = EndwordWithoutFurtherProcessing(c, taoTuMoi, isNumpad);
			}
		}

		return cancel;

	}

	private boolean ProcessChar(char c, char cLower) {
		boolean result;
		if (Character.isLetterOrDigit(c)) {
			_word.ResetProperties();
			_wordClone = _word.clone();
			_word.Preprocess(c, cLower);
			result = _word.ProcessChar();
		} else {
			EndWord(c);
			result = false;
		}
		return result;
	}

	/**
	 * Tone keys map to a tone by their offset from DauSac. Letter-insert keys append fixed text,
	 * and unknown functions return false.
	 */
	private boolean ProcessFunctionKey(KeyFunction keyFunction) {
		boolean result;
		if (keyFunction.useStringValue) {
			result = _word.AppendLetters(keyFunction.stringValue);
		} else {
			int basicKeyFunction = keyFunction.basicKeyFunction;
			if (basicKeyFunction >= BasicKeyFunction.DauSac && basicKeyFunction <= BasicKeyFunction.DauNang) {
				// tone keys map to tones by their offset from DauSac
				result = _word.ProcessTone(basicKeyFunction - BasicKeyFunction.DauSac);
			} else if (basicKeyFunction == BasicKeyFunction.XoaDauThanh) {
				result = _word.RemoveTone();
			} else if (basicKeyFunction == BasicKeyFunction.D_Đ) {
				result = _word.D_Đ();
			} else if (basicKeyFunction == BasicKeyFunction.A_Â) {
				result = _word.A_Â();
			} else if (basicKeyFunction == BasicKeyFunction.E_Ê) {
				result = _word.E_Ê();
			} else if (basicKeyFunction == BasicKeyFunction.O_Ô) {
				result = _word.O_Ô();
			} else if (basicKeyFunction == BasicKeyFunction.AEO_ÂÊÔ) {
				result = _word.AEO_ÂÊÔ();
			} else if (basicKeyFunction == BasicKeyFunction.UO_ƯƠ) {
				result = _word.UO_ƯƠ();
			} else if (basicKeyFunction == BasicKeyFunction.UOA_ƯƠĂ) {
				result = _word.UOA_ƯƠĂ();
			} else if (basicKeyFunction == BasicKeyFunction.A_Ă) {
				result = _word.A_Ă();
			} else if (basicKeyFunction == BasicKeyFunction.U_Ư) {
				result = _word.U_Ư();
			} else if (basicKeyFunction == BasicKeyFunction.O_Ơ) {
				result = _word.O_Ơ();
			} else if (basicKeyFunction == BasicKeyFunction.UOA_ƯƠĂ__Ư) {
				result = _word.UOA_ƯƠĂ__Ư();
			} else if (basicKeyFunction == BasicKeyFunction.__đ) {
				result = _word.AppendLetters("đ");
			} else if (basicKeyFunction == BasicKeyFunction.__â) {
				result = _word.AppendLetters("â");
			} else if (basicKeyFunction == BasicKeyFunction.__ă) {
				result = _word.AppendLetters("ă");
			} else if (basicKeyFunction == BasicKeyFunction.__ê) {
				result = _word.AppendLetters("ê");
			} else if (basicKeyFunction == BasicKeyFunction.__ô) {
				result = _word.AppendLetters("ô");
			} else if (basicKeyFunction == BasicKeyFunction.__ơ) {
				result = _word.AppendLetters("ơ");
			} else if (basicKeyFunction == BasicKeyFunction.__ư) {
				result = _word.AppendLetters("ư");
			} else if (basicKeyFunction == BasicKeyFunction.__ươ) {
				result = _word.AppendLetters("ươ");
			} else if (basicKeyFunction == BasicKeyFunction._Đ) {
				result = _word.AppendLetters("Đ");
			} else if (basicKeyFunction == BasicKeyFunction._Â) {
				result = _word.AppendLetters("Â");
			} else if (basicKeyFunction == BasicKeyFunction._Ă) {
				result = _word.AppendLetters("Ă");
			} else if (basicKeyFunction == BasicKeyFunction._Ê) {
				result = _word.AppendLetters("Ê");
			} else if (basicKeyFunction == BasicKeyFunction._Ô) {
				result = _word.AppendLetters("Ô");
			} else if (basicKeyFunction == BasicKeyFunction._Ơ) {
				result = _word.AppendLetters("Ơ");
			} else if (basicKeyFunction == BasicKeyFunction._Ư) {
				result = _word.AppendLetters("Ư");
			} else if (basicKeyFunction == BasicKeyFunction._ƯƠ) {
				result = _word.AppendLetters("ƯƠ");
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Finishes the composing word when separator c arrives. Returns true when a macro swallowed
	 * the key, in which case c is not appended.
	 */
	public boolean EndWord(char c) {
		boolean handled = false;
		boolean shouldContinue = true;

		// An empty word is discarded first so it takes no part in macro matching.
		if (_word != null && _word.Letters.length() == 0) {
			_word = null;
			PopCD0TV();
		}

		if (_isMacroEnabled || _is2SpaceToDotMacroEnabled) {
			UndoEntry macro = null;

			// Committing first puts the word's letters into _letters, because macros match against
			// the tail of _letters.
			PushWord();

			if (_is2SpaceToDotMacroEnabled) {
				macro = Check2SpaceToDotMacro(c);
			}
			if (_isMacroEnabled && macro == null) {
				macro = CheckMacros();
			}

			// No macro: a run length of 0 means the just-committed word ends the buffer, so it is
			// reopened for the checks below.
			if (macro == null) { // no macro found
				if (_nonWordLength == 0) {
					PopWord();
				}
			} else {
				macro.KetQua = CorrectTonePosition(macro.KetQua);
				_undoEntries.push(macro);
				SetOutput(macro.ThayThe, macro.KetQua);
				Back(macro.ThayThe.length());
				Parse(macro.KetQua);
				// Macro output is already set, so the word checks below are skipped.
				if ((c == '\0' || c == ' ') && _chanPhimKhiGoTat) {
					handled = true;
				}

				shouldContinue = false;
			}
		}

		if (shouldContinue && _word != null) {
			Word lastWord = null;
			if (_words.size() > 0) {
				lastWord = _words.get(_words.size() - 1);
			}

			// Clones hold the pre-edit forms of the current and previous word, used both for
			// output diffs and as the Undo record.
			_wordClone = _word.clone();
			Word lastWordClone = null;
			if (lastWord != null) {
				lastWordClone = lastWord.clone();
			}

			// Only the last two committed words are reset, since compound correction may change
			// the last one and reads the one before it.
			if (_words.size() > 0) {
				for (int i = Math.max(_words.size() - 2, 0); i < _words.size(); i++) {
					_words.get(i).ResetProperties(); //clear untoned positition before preform action
				}
			}

			_word.ResetProperties(); //clear untoned positition before preform action

			// Shortcuts, the automatic sắc tone and spelling fixes run only on a word with a vowel
			// and correct spelling, in that order.
			if(_word.HasVowelAndCorrectSpelling()){
				CheckInitialSyllableMacro(_word);
				CheckFinalSyllableMacro(_word);
				if(_tuThemDauSac && _word.getTone() == Tone.Flat && _word.getFinalSyllableLength() > 0 && TV.IsStopFinalSyllable(_word.GetFinalSyllable())) {
					_word.ProcessTone(Tone.Sac);
				}
				SuaLoiChinhTa(_word, lastWord);
			}
			// Restoring raw keys has priority over reporting corrections. The pre-edit clone is
			// kept in _missSpelledWord so Undo can bring the processed form back.
			if (_restoreMisspelledWord && _word.getHasVowel() && _word.IsModified() && (_word.ShouldRestoreRaw() || _checkSpellingUsingDictionary && !_dictionary.Contains(_word.GetLowerLetters()))) {
				_missSpelledWord = _wordClone; //must add a word for later on undo if such action
				RestoreWord();
			} else if (lastWord != null && lastWord.getModifiedPosition() >= 0) {
				String current = String.format("%1$s %2$s", lastWordClone, _wordClone);
				String newText = String.format("%1$s %2$s", lastWord, _word);
				SetOutput(current, newText);
				_undoEntries.push(new UndoEntry(current, newText));
				int lastWordCloneLength = lastWordClone.Letters.length() + 1;
				_letters.setLength(_letters.length() - lastWordCloneLength);
				_letters.append(lastWord.toString());
				_letters.append(' ');
			} else if (_word.getModifiedPosition() >= 0) {
				int backspaceLength = _wordClone.Letters.length() - _word.getModifiedPosition();
				int i = _word.getModifiedPosition();
				SetOutput(backspaceLength, _word.Letters.substring(i));
			}
		}

		// When handled, c is dropped. The last word is reopened only if nothing follows it.
		if (handled) {
			if (_word == null && _nonWordLength == 0) {
				PopWord();
			}
		} else {
			PushWord();

			_nonWordLength++;
			_letters.append(c);
		}

		return handled;
	}

	/**
	 * Fires when a space follows a letter or digit and a space. The entry erases the earlier space
	 * and types "." in its place, so "ab " plus space becomes "ab." with the new space added by
	 * EndWord unless it is handled.
	 */
	private UndoEntry Check2SpaceToDotMacro(char c) {
		UndoEntry result;
		int length = _letters.length();

		if (c == ' ' && length >= 2 && Character.isLetterOrDigit(_letters.charAt(length - 2)) && _letters.charAt(length - 1) == ' ') {
			result = new UndoEntry(" ", ".");
		} else {
			result = null;
		}

		return result;
	}

	/**
	 * Replaces a shortcut initial only if the composer accepts the replacement with this word's
	 * middle syllable. For example "f" becomes "ph".
	 */
	private void CheckInitialSyllableMacro(Word word) {

		if (_isInitialSyllableMacroEnabled && word.getInitialSyllableLength() > 0) {
			int i = Utils.indexOf(CacChuoiGoTatInitialSyllable, word.GetInitialSyllable());
			if (i >= 0 && _syllableComposer.IsInitialMiddleSyllable(CacChuoiKetQuaGoTatInitialSyllable[i], word.GetMiddleSyllable())) {
				word.ReplaceInitialSyllable(CacChuoiKetQuaGoTatInitialSyllable[i]);
			}
		}
	}
	
	/**
	 * The final-syllable check passes the initial, middle and replacement final to the composer,
	 * so "g" becomes "ng" only where that combination is valid.
	 */
	private void CheckFinalSyllableMacro(Word word) {

		if (_isFinalSyllableMacroEnabled && word.getFinalSyllableLength() > 0) {
			int i = Utils.indexOf(CacChuoiGoTatFinalSyllable, word.GetFinalSyllable());
			if (i >= 0 && _syllableComposer.IsMiddleFinalSyllable(word.GetInitialSyllable(), word.GetMiddleSyllable(), CacChuoiKetQuaGoTatFinalSyllable[i])) {
				word.ReplaceFinalSyllable(CacChuoiKetQuaGoTatFinalSyllable[i]);
			}
		}
	}

	/**
	 * Returns the first macro whose text ends _letters at a word start, with the erased and
	 * inserted text.
	 */
	private UndoEntry CheckMacros() {
		Macro macro;
		String by;
		for (int i = 0; i < _macros.length; i++) {
			macro = _macros[i];
			String macroReplace = macro.replace;
			int macroReplaceLength = macroReplace.length();
			// The match must start the buffer or follow a non-letter/digit, so a macro never fires
			// inside a longer word.
			if (macroReplaceLength <= _letters.length() && (_letters.length() == macroReplaceLength || !Character.isLetterOrDigit(_letters.charAt(_letters.length() - 1 - macroReplaceLength)))) {
				String s = _letters.substring(_letters.length() - macroReplaceLength);
				if (Utils.Equals(s, macroReplace, IgnoreMacroCase)) {
					boolean isUpper = Utils.IsUpper(s);
					if (this.IgnoreMacroCase && isUpper) {
						by = macro.by.toUpperCase();
					} else {
						by = macro.by;
					}

					// A capitalised typed form with a lowercase expansion gets its first letter
					// raised: "Btw" for macro "btw" to "by the way" gives "By the way".
					if (this.IgnoreMacroCase && !isUpper && Character.isLetter(by.charAt(0)) && Character.isLowerCase(by.charAt(0)) && Character.isLetter(s.charAt(0)) && Character.isUpperCase(s.charAt(0))) {
						char[] charArray = by.toCharArray();
						charArray[0] = Character.toUpperCase(charArray[0]);
						by = new String(charArray);
					}

					return new UndoEntry(s, by);
				}
			}
		}
		return null;
	}

	/**
	 * Rebuilds s run by run, placing tones in each letter run through a fresh Word. Non-letters
	 * are copied unchanged.
	 */
	public String CorrectTonePosition(String s) {
        StringBuilder sb = new StringBuilder();
        int wordPosition = -1;
        Word word;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(s.charAt(i))) {
                if (wordPosition < 0) {
                    wordPosition = i;
                }
            } else {
                if (wordPosition >= 0) {
                    word = CreateWord(s.substring(wordPosition, i));
                    if (word.getMisspelledLength() == 0 && word.HasSignedOrTonedMiddleSyllable()) {
                        word.CorrectTonePosition();
                    }
                   sb.append(word.toString());
                   wordPosition = -1;
                }
                sb.append(s.charAt(i));
            }
        }
        if(wordPosition >= 0){
        	word = CreateWord(s.substring(wordPosition, s.length()));
        	if(word.HasSignedOrTonedMiddleSyllable()) {
        		word.CorrectTonePosition();
        	}
        	sb.append(word.toString());
        }
        return sb.toString();
    }

	private Word CreateWord(String s){
		Word word = new Word(_syllableComposer, s);
		word.setUseAlternativeTonePlacing(_useAlternativeTonePlacing);
		return word;
	}
	
	/**
	 * Compound correction first. It runs only when the previous word is correctly spelled and is
	 * followed by exactly one space, the separator still at the end of _letters because the
	 * current word is uncommitted.
	 */
	private void SuaLoiChinhTa(Word word, Word lastWord) {
		String current;
		if (
			_correctMisspelledCompoundWord
			&&
			lastWord != null
			&
			_nonWordLengths.size() > 0
			&&
			lastWord.getMisspelledLength() == 0
			&&
			_nonWordLengths.get(_nonWordLengths.size() - 1) == 1
			&&
			_letters.charAt(_letters.length() - 1) == ' '
		) {
                CompoundWordDictionary compoundWordDictionary = _compoundWordDictionaryManager.getDictionary();
                boolean word3Word2IsCompoundWord = false;
				// The index lands on the character before the previous word: for _letters "ab cd "
				// it is 6-1-2-1 = 2, a space.
				if(_words.size() > 1 & _nonWordLengths.size() > 1) {
					Word wordBeforeLast = _words.get(_words.size() - 2);
					if(wordBeforeLast.getMisspelledLength() == 0 && _nonWordLengths.get(_nonWordLengths.size() - 2) == 1 && _letters.charAt(_letters.length() - 1 - lastWord.Letters.length() - 1) == ' '){
						word3Word2IsCompoundWord = compoundWordDictionary.Contains(String.format("%1$s %2$s", wordBeforeLast, lastWord));
					}
				}
				// If the two words before already form a compound, the last word is not touched.
				// Otherwise a failed pair lookup tries initial, then final, then hỏi/ngã swaps,
				// stopping at the first success.
				if(!word3Word2IsCompoundWord) {
					current = String.format("%1$s %2$s", lastWord, word);
					if (!compoundWordDictionary.Contains(current)) {
						lastWord.ResetProperties();
						if (SuaLoiChinhTaInitialSyllable2(lastWord) || SuaLoiChinhTaFinalSyllable2(lastWord) || SuaLoiChinhTaHoiNga2(lastWord)) {
							_undoEntries.push(new UndoEntry(current, String.format("%1$s %2$s", lastWord, word)));
							// After a compound fix the single-word check is skipped.
							return;
						}
					}
				}
		}
		// Single-word correction is tried only for words missing from _dictionary, again initial,
		// final, then tone, recording an undo entry on success.
		if (_correctMisspelledSingleWord && word.HasSignedOrTonedMiddleSyllable()) {
			if (!_dictionary.Contains(word.GetLowerLetters())) {
				current = word.toString();
				if (SuaLoiChinhTaInitialSyllable(word) || SuaLoiChinhTaFinalSyllable(word) || SuaLoiChinhTaHoiNga(word)) {
					_undoEntries.push(new UndoEntry(current, word.toString()));
				}
			}
		}
	}

	/**
	 * Reads the composing word through _word, which is the word SuaLoiChinhTa was given. Tries
	 * swapping the current word's initial, then the previous word's, then both, each checked as a
	 * compound. The swap tables pair s/x, l/r, ch/tr, ng/ngh and g/gh.
	 */
	private boolean SuaLoiChinhTaInitialSyllable2(Word lastWord) {
		boolean result = true;
		CompoundWordDictionary compoundWordDictionary = _compoundWordDictionaryManager.getDictionary();
		int i = Utils.indexOf(InitialSyllableSearch, _word.GetInitialSyllable());
		if (i >= 0 && compoundWordDictionary.Contains(String.format("%1$s %2$s%3$s", lastWord, InitialSyllableReplace[i], _word.GetMiddleFinalSyllable()))) {
			_word.ReplaceInitialSyllable(InitialSyllableReplace[i]);
		} else {
			int j = Utils.indexOf(InitialSyllableSearch, lastWord.GetInitialSyllable());
			if (j >= 0 && compoundWordDictionary.Contains(String.format("%1$s%2$s %3$s", InitialSyllableReplace[j], lastWord.GetMiddleFinalSyllable(), _word))) {
				lastWord.ReplaceInitialSyllable(InitialSyllableReplace[j]);
			} else if (i >= 0 && j >= 0 && compoundWordDictionary.Contains(String.format("%1$s%2$s %3$s%4$s", InitialSyllableReplace[j], lastWord.GetMiddleFinalSyllable(), InitialSyllableReplace[i], _word.GetMiddleFinalSyllable()))) {
				_word.ReplaceInitialSyllable(InitialSyllableReplace[i]);
				lastWord.ReplaceInitialSyllable(InitialSyllableReplace[j]);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Same three attempts for finals, using the c/t and n/ng swap pairs.
	 */
	private boolean SuaLoiChinhTaFinalSyllable2(Word lastTuTv) {
		boolean result = true;
		CompoundWordDictionary dictionary = _compoundWordDictionaryManager.getDictionary();
		int i = Utils.indexOf(FinalSyllableSearch, _word.GetFinalSyllable());
		if (i >= 0 && dictionary.Contains(String.format("%1$s %2$s%3$s", lastTuTv, _word.GetInitialMiddleSyllable(), FinalSyllableReplace[i]))) {
			_word.ReplaceFinalSyllable(FinalSyllableReplace[i]);
		} else {
			int j = Utils.indexOf(FinalSyllableSearch, lastTuTv.GetFinalSyllable());
			if (j >= 0 && dictionary.Contains(String.format("%1$s%2$s %3$s", lastTuTv.GetInitialMiddleSyllable(), FinalSyllableReplace[j], _word))) {
				lastTuTv.ReplaceFinalSyllable(FinalSyllableReplace[j]);
			} else if (i >= 0 && j >= 0 && dictionary.Contains(String.format("%1$s%2$s %3$s%4$s", lastTuTv.GetInitialMiddleSyllable(), FinalSyllableReplace[j], _word.GetInitialMiddleSyllable(), FinalSyllableReplace[i]))) {
				_word.ReplaceFinalSyllable(FinalSyllableReplace[i]);
				lastTuTv.ReplaceFinalSyllable(FinalSyllableReplace[j]);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds the lowercase letters with the hỏi/ngã tone swapped at the tone position, then tries
	 * the current word, the previous word and both.
	 */
	private boolean SuaLoiChinhTaHoiNga2(Word lastTuTv) {
		boolean result = true;
		CompoundWordDictionary dictionary = _compoundWordDictionaryManager.getDictionary();
		StringBuilder composed = new StringBuilder();
		StringBuilder composedLast = new StringBuilder();
		int i = Utils.indexOf(ToneSearch, _word.getTone());
		if (i >= 0) {
			composed.append(_word.LettersLower.toString());
			composed.setCharAt(_word.getTonePosition(), TV.AddTone(_word.getAccentedLetter(), ToneReplace[i]));
			if (dictionary.Contains(String.format("%1$s %2$s", lastTuTv, composed))) {
				_word.ReplaceTone(ToneReplace[i]);
				return result;
			}
		}

		int j = Utils.indexOf(ToneSearch, lastTuTv.getTone());
		if (j >= 0) {
			composedLast.append(lastTuTv.LettersLower.toString());
			composedLast.setCharAt(lastTuTv.getTonePosition(), TV.AddTone(lastTuTv.getAccentedLetter(), ToneReplace[j]));
			if (dictionary.Contains(String.format("%1$s %2$s", composedLast, _word))) {
				lastTuTv.ReplaceTone(ToneReplace[j]);
				return result;
			}
		}

		if (i >= 0 && j >= 0 && dictionary.Contains(String.format("%1$s %2$s", composedLast, composed))) {
			_word.ReplaceTone(ToneReplace[i]);
			lastTuTv.ReplaceTone(ToneReplace[j]);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Looks up the swapped spelling in _dictionary and applies it only on a hit.
	 */
	private boolean SuaLoiChinhTaInitialSyllable(Word word) {
		if (word.getInitialSyllableLength() > 0) {
			int i = Utils.indexOf(InitialSyllableSearch, word.GetInitialSyllable());
			if (i >= 0) {
				if (_dictionary.Contains(InitialSyllableReplace[i] + word.GetMiddleFinalSyllable())) {
					word.ReplaceInitialSyllable(InitialSyllableReplace[i]);
					return true;
				}
			}
		}

		return false;
	}
	
	private boolean SuaLoiChinhTaFinalSyllable(Word word) {
		if (word.getFinalSyllableLength() > 0) {
			int i = Utils.indexOf(FinalSyllableSearch, word.GetFinalSyllable());
			if (i >= 0) {
				if (_dictionary.Contains(word.GetInitialMiddleSyllable() + FinalSyllableReplace[i])) {
					word.ReplaceFinalSyllable(FinalSyllableReplace[i]);
					return true;
				}
			}
		}

		return false;
	}
	
	private boolean SuaLoiChinhTaHoiNga(Word word) {
		int i = Utils.indexOf(ToneSearch, word.getTone());
		if (i >= 0) {
			StringBuilder composed =  new StringBuilder();
			composed.append(word.LettersLower.toString());
			composed.setCharAt(word.getTonePosition(), TV.AddTone(word.getAccentedLetter(), ToneReplace[i]));
			if (_dictionary.Contains(composed.toString())) {
				word.ReplaceTone(ToneReplace[i]);
				return true;
			}
		}

		return false;
	}

	/**
	 * Commits the word. When a new word is needed, the same key is processed again with no
	 * composing word, so it starts the new word.
	 */
	private boolean EndwordWithoutFurtherProcessing(char c, boolean taoTuMoi, boolean isNumpad) {
		boolean cancel;
		PushWord();
		cancel = false;
		if (taoTuMoi) {
			cancel = Process(c, isNumpad);
		}
		return cancel;
	}

	/**
	 * Reverts to raw keys and emits the diff between the clone and the restored form only if the
	 * restore moved the modified position.
	 */
	private void RestoreWord() {
		if (_word.IsModified()) {
			_word.ResetProperties();
			_word.RestoreRaw();
			if (_word.getModifiedPosition() >= 0) {
				SetOutput(_wordClone.toString(), _word.toString());
			}
		}
	}

	/**
	 * Same flow as the macro part of EndWord, but the key must match exactly in case. With several
	 * matching keys, the one chosen depends on HashMap iteration order.
	 */
	public boolean CheckAdvancedMacro() {
        boolean result;
        if (_word != null && _word.Letters.length() == 0) {
            _word = null;
            PopCD0TV();
        }

        PushWord();
        UndoEntry undoEntry;
        String replace = null;
        String by = null;

        for (Map.Entry<String, String> item: _advancedMacros.entrySet()) {
            if (item.getKey().length() <= _letters.length() && (_letters.length() == item.getKey().length() || !Character.isLetterOrDigit(_letters.charAt(_letters.length() - 1 - item.getKey().length())))) {
                int keyLength = item.getKey().length();
                String s = _letters.substring(_letters.length() - keyLength);
                if (s.equals(item.getKey())) {
                    replace = item.getKey();
                    by = item.getValue();
                    break;
                }
            }
        }
        if (replace != null) {
        	int caret = -1;
			Tuple1<Integer> caretRef = new Tuple1<Integer>(caret);
			undoEntry = new UndoEntry(replace, ExpandAdvancedMacro(by, caretRef));
			caret = caretRef.First;
            _undoEntries.push(undoEntry);
            SetOutput(undoEntry.ThayThe, undoEntry.KetQua);
            Back(undoEntry.ThayThe.length());
            Parse(undoEntry.KetQua);
            if (caret >= 0) {
                // Counts characters after the caret, not counting '\r', so each "\r\n" pair counts
                // once. For "ab\r\ncd" with the caret at 2: 6 - 2 - 1 = 3.
                getOutput().LeftKeyCount = undoEntry.KetQua.length() - caret - Utils.Count(undoEntry.KetQua.substring(caret), '\r');
            }
            result = true;
        } else {
            if (_nonWordLength == 0) {
                PopWord();
            }
            result = false;
        }
        return result;
    }

    /**
     * %% gives a literal percent, %c the clipboard, %| marks the caret, %t the date and time, %d
     * the short date; any other name takes the shortest matching variable key.
     */
    private String ExpandAdvancedMacro(String macro, Tuple1<Integer> caret) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < macro.length(); i++) {
            // A '%' at the very end is copied as a plain character.
            if (macro.charAt(i) == '%' && i < macro.length() - 1) {
                i++;
                if (macro.charAt(i) == '%') {
                    sb.append(macro.charAt(i));
                } else if (macro.charAt(i) == 'c') {
                    if (_clipboardService != null) {
                        String clipboard = _clipboardService.ClipboardGetText();
                        if (!DotNetToJavaStringHelper.isNullOrEmpty(clipboard)) {
                            sb.append(clipboard);
                        }
                    }
                } else if (macro.charAt(i) == '|') {
                    caret.First = sb.length();
                } else if (macro.charAt(i) == 't') {
                    sb.append(new Date().toString());
                } else if (macro.charAt(i) == 'd') {
                    sb.append(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()));
                } else {
                    // Tries prefixes of growing length and advances past the first hit. With no
                    // hit, the '%' and the one character after it are dropped.
                    for (int j = i + 1; j <= macro.length(); j++) {
                        String key = macro.substring(i, j);
                        if (_advancedMacrosVars.containsKey(key)) {
                            String value = _advancedMacrosVars.get(key);
                            sb.append(value);
                            i += key.length() - 1;
                            break;
                        }
                    }
                }
            } else {
                sb.append(macro.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Counts letters while every letter so far is upper case. "VN" makes the text all upper case.
     * "Vn" counts 2 letters and 1 upper, so only the first letter of the text is raised.
     */
    private static String CheckCaseWhenExpandText(String filter, String text) {
        int soKyTu = 0;
        int soKyTuHoa = 0;
        for (char c:filter.toCharArray()) {
            if (Character.isLetter(c)) {
                if (soKyTu != soKyTuHoa) {
                    break;
                }
                soKyTu++;
                if (Character.isUpperCase(c)) {
                    soKyTuHoa++;
                }
            }
        }

        if (soKyTu > 0 && soKyTu == soKyTuHoa) {
            text = text.toUpperCase();
        } else if (Character.isLetter(text.charAt(0)) && Character.isLowerCase(text.charAt(0)) && Character.isLetter(filter.charAt(0)) && Character.isUpperCase(filter.charAt(0))) {
            char[] chars = text.toCharArray();
            chars[0] = Character.toUpperCase(chars[0]);
            text = new String(chars);
        }
        return text;
    }

	/**
	 * Prefers the pre-edit clone, then the composing word, then the buffer, so the erased text
	 * matches the screen before the current change.
	 */
	private String GetLastChars(int count) {
		return (_wordClone != null) ? _wordClone.Letters.substring(_wordClone.Letters.length() - count) : ((_word != null) ? _word.Letters.substring(_word.Letters.length() - count) : _letters.substring(_letters.length() - count));
	}

// Fields
	private final StringBuilder _letters = new StringBuilder();
	/**
	 * Committed words in order. Their letters are also copied into _letters by PushWord or Parse.
	 */
	private final ArrayList<Word> _words = new ArrayList<Word>();
	/**
	 * One entry per word: the length of the non-word run just before it, pushed when the word
	 * starts and popped by PopCD0TV.
	 */
	private final ArrayList<Integer> _nonWordLengths = new ArrayList<Integer>();
	/**
	 * Each entry pairs the erased text (ThayThe) with the text typed in its place (KetQua).
	 */
	private final Stack<UndoEntry> _undoEntries = new Stack<UndoEntry>();
	/**
	 * Word under composition, or null between words; its letters are not yet in _letters.
	 */
	private Word _word;
	/**
	 * Snapshot of _word taken before the latest change, used for output diffs and undo.
	 */
	private Word _wordClone;
	/**
	 * Count of non-word characters at the end of _letters since the last word.
	 */
	private int _nonWordLength;
	private boolean _isEscaped;
	/**
	 * Processed form of the last word that EndWord reverted to raw keys, kept for Undo.
	 */
	private Word _missSpelledWord;
	private boolean _allowContinuousWords;
	private boolean _checkSpellingUsingDictionary;
	private boolean _correctMisspelledCompoundWord;
	private boolean _correctMisspelledSingleWord;
	private boolean _restoreMisspelledWord;
	private CompoundWordDictionaryManager _compoundWordDictionaryManager;
	private IDictionary _dictionary;
	private IClipboardService _clipboardService;
	private boolean _useLessCommonInitialSyllables;
	private boolean _chanPhimKhiGoTat;
	private HashMap<String, String> _advancedMacros;
	private HashMap<String, String> _advancedMacrosVars;
	private boolean _isMacroEnabled;
	private boolean _is2SpaceToDotMacroEnabled;
	private Macro[] _macros;
	private boolean _isInitialSyllableMacroEnabled;
	private static final String[] CacChuoiGoTatInitialSyllable = new String[] { "f", "j", "w" };
	private static final String[] CacChuoiKetQuaGoTatInitialSyllable = new String[] { "ph", "gi", "qu" };
	private boolean _isFinalSyllableMacroEnabled;
	private static final String[] CacChuoiGoTatFinalSyllable = new String[] { "g", "h", "k" };
	private static final String[] CacChuoiKetQuaGoTatFinalSyllable = new String[] { "ng", "nh", "ch" };
	private boolean _isAdvancedMacroEnabled;
	public boolean IgnoreMacroCase; //True If ignore case when replace macro
	private boolean _tuThemDauSac;
	private HashMap<Character, KeyFunction> _keyMap;

    /**
     * Search and replace tables are parallel by index, and each swap appears in both directions.
     */
    private static final String[] InitialSyllableSearch = new String[] { "s", "x", "l", "r", "ch", "tr", "ng", "ngh", "g", "gh" };
    private static final String[] InitialSyllableReplace = new String[] { "x", "s", "r", "l", "tr", "ch", "ngh", "ng", "gh", "g" };
    private static final String[] FinalSyllableSearch = new String[] { "c", "t", "n", "ng" };
    private static final String[] FinalSyllableReplace = new String[] { "t", "c", "ng", "n" };
    /**
     * Swaps hỏi with ngã in both directions.
     */
    private static final int[] ToneSearch = new int[] { Tone.Hoi, Tone.Nga };
    private static final int[] ToneReplace = new int[] { Tone.Nga, Tone.Hoi };
}
