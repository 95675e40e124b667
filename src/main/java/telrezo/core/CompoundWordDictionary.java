/*
 * Holds the list of compound words and answers whether a word is in it. SetStrings stores the
 * words and records, for each plain lowercase first letter, where that letter's block begins,
 * which assumes words sharing a first letter sit next to each other. Contains lowercases the
 * query, uses GetAlphabetRange to narrow the search to its letter's block, and compares hash
 * values built lazily on first lookup. FreeMemory drops everything, and SetStrings must be called
 * again before use.
 */
package telrezo.core;

import java.util.HashMap;

import dortazo.Utils;

/**
 * Đối tượng từ điển từ mở rộng
 */
public final class CompoundWordDictionary {

    /**
     * Mảng các từ mở rộng
     */
    private char[][] _strings;
    /**
     * Mảng các hash của các từ mở rộng
     */
    private int[] _hashes;
    /**
     * Vị trí từ đầu tiên trong mảng từ mở rộng theo kí tự đầu tiên của nó
     */
    private final HashMap<Character, Integer> _alphabetIndexes = new HashMap<Character, Integer>();

    public char[][] getStrings() {
        return _strings;
    }

    /**
     * Xóa bộ nhớ chứa
     */
    public void FreeMemory() {
        _strings = null;
        _hashes = null;
        _alphabetIndexes.clear();
    }

    /**
     * Nạp bộ từ mở rộng
     *
     * @param strings Mảng các từ mở rộng
     */
    public void SetStrings(char[][] strings) {
        _strings = strings;
        _alphabetIndexes.clear();
        char lastAlphabet = 0, lastSignedAlphabet = 0;

        int length = strings.length;
        char[] unmarkedLowerLetters = SuggestionProcessor.UnmarkedLowerLetters;
        for (int i = 0; i < length; i++) {
            // Each word must have at least one character; words with the same raw first character
            // are grouped without a new table lookup.
            char c = strings[i][0];
            if (lastSignedAlphabet != c) {
                lastSignedAlphabet = c;
                // The first character is mapped through SuggestionProcessor.UnmarkedLowerLetters,
                // and only the first word of each mapped letter's block is recorded.
                c = unmarkedLowerLetters[c];
                if (c != lastAlphabet) {
                    lastAlphabet = c;
                    _alphabetIndexes.put(lastAlphabet, i);
                }
            }
        }
    }

    /**
     * Tạo các mã Hash cho các từ mở rộng
     */
    private void GenerateHashes() {
        _hashes = null;
        char[][] strings = _strings;
        int length = strings.length;
        // Hashes are built in a local array and assigned at the end, so _hashes stays null until
        // every hash is done.
        int[] hashes = new int[length];
        for (int i = 0; i < length; i++) {
            hashes[i] = String.copyValueOf(strings[i]).toLowerCase().hashCode();
        }
        _hashes = hashes;
    }

    /**
     * Trả về vị trí của các từ bắt đầu bằng một thành phần,Trả về null nếu không
     * tìm được từ nào
     *
     * @param alphabet Kí tự đầu tiên
     */
    public Range GetAlphabetRange(char alphabet) {
        alphabet = TV.RemoveSignAndTone(alphabet);

        Range range;
        if (_alphabetIndexes.containsKey(alphabet)) {
            range = new Range();
            range.FirstIndex = _alphabetIndexes.get(alphabet);
            // The range ends just before the block of the next character code; if that code has no
            // entry, it runs to the last word.
            alphabet += 1;
            if (_alphabetIndexes.containsKey(alphabet)) {
                range.LastIndex = _alphabetIndexes.get(alphabet) - 1;
            } else {
                range.LastIndex = _strings.length - 1;
            }
        } else {
            range = null;
        }
        return range;
    }

    /**
     * Trả về vị trí của từ mở rộng trong từ điển
     *
     * @param s Từ cần tìm
     * @return -1 Nếu không có từ cần tìm, vị trí của từ nếu không
     */
    private int IndexOf(String s) {
        // Hashes are generated on the first lookup after loading or freeing.
        if (_hashes == null) {
            GenerateHashes();
        }

        s = s.toLowerCase();
        Range range = GetAlphabetRange(s.charAt(0));
        if (range != null) {
            // The search covers FirstIndex through LastIndex; if 'a' starts at 0 and 'b' at 120,
            // it checks 120 entries from 0.
            return Utils.indexOf(_hashes, s.hashCode(), range.FirstIndex, range.LastIndex - range.FirstIndex + 1);
        }
        return -1;
    }

    /**
     * Xác nhận xem bộ từ mở rộng có chứa từ cần tìm không
     *
     * @param s Từ cần tìm
     * @return Có chứa
     */
    public boolean Contains(String s) {
        return IndexOf(s) >= 0;
    }

    /**
     * FirstIndex and LastIndex are both inclusive positions in the word array.
     */
    public static class Range {

        public int FirstIndex;
        public int LastIndex;

        public Range(int FirstIndex, int LastIndex) {
            this.FirstIndex = FirstIndex;
            this.LastIndex = LastIndex;
        }

        public Range() {
        }
    }
}
