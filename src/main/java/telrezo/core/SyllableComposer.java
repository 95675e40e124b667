/*
 * Decides whether a split of a Vietnamese syllable into initial, middle and final parts is valid,
 * or could still become valid as typing goes on. Each part kind is kept as groups of strings. Two
 * index tables say which middle groups may follow each initial group and which final groups may
 * follow each middle group. A lookup finds the first group holding a part, then checks that
 * group's row in the table. Extra middle-final pairs loaded from a space-separated string are
 * checked before the tables. An initial equal or mapped to "gi" makes the middle "ê" be checked as
 * "iê".
 */
package telrezo.core;

import dortazo.DotNetToJavaStringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import dortazo.Utils;

public class SyllableComposer {

    /**
     * Starts false. The setter acts only on a change, so calling it with false first leaves row 4
     * of the middle-final table exactly as the constructor received it.
     */
    private boolean _allowUoCombineWithFinalSyllable;

    /**
     * The arrays are stored by reference, not copied, so the add, remove and setter methods also
     * change the caller's arrays. Each composing table needs one row per initial or middle group,
     * and its values must be valid indexes into the middle or final groups.
     */
    public SyllableComposer(String[][] initialSyllables, String[][] middleSyllables, String[][] finalSyllables, int[][] initialMiddleSyllableComposing, int[][] middleFinalSyllableComposing) {
        _initialSyllables = initialSyllables;
        // Goes through the setter so the unmarked copy of the middle groups is built together with
        // the groups themselves.
        SetMiddleSyllables(middleSyllables);
        _finalSyllables = finalSyllables;
        _initialMiddleSyllableComposing = initialMiddleSyllableComposing;
        _middleFinalSyllableComposing = middleFinalSyllableComposing;
    }

    /**
     * 
     * @param value Mảng các nhóm âm vần, mỗi nhóm là một mảng âm vần
     */
    private void SetMiddleSyllables(String[][] value) {
        _middleSyllables = value;
        // The unmarked groups keep the same indexes as the marked ones, so the middle-final table
        // rows also apply to them.
        _unmarkedMiddleSyllables = new String[_middleSyllables.length][];
        for (int i = 0; i < _middleSyllables.length; i++) {
            List<String> list = new ArrayList<String>();
            for (String s : _middleSyllables[i]) {
                String newString = TV.RemoveSignAndTone(s);
                // Marked forms that reduce to the same unmarked string are stored only once per
                // group.
                if (!list.contains(newString)) {
                    list.add(newString);
                }
            }
            _unmarkedMiddleSyllables[i] = list.toArray(new String[0]);
        }
    }

    /// <summary>
    /// Cho phép kết hợp âm vần uo với âm cuối. Để các âm vần như: bướn, nguồn, ruột, vv.
    /// </summary>
    public final boolean getAllowUoCombineWithFinalSyllable() {
        return _allowUoCombineWithFinalSyllable;
    }

    public final void  setAllowUoCombineWithFinalSyllable(boolean value) {
        if (_allowUoCombineWithFinalSyllable != value) {
            _allowUoCombineWithFinalSyllable = value;

            if (_allowUoCombineWithFinalSyllable) {
                // Row 4 may now combine with final groups 1 and 2; an empty row lets it combine
                // with no final group.
                _middleFinalSyllableComposing[4] = new int[] {1, 2};
            } else {
                _middleFinalSyllableComposing[4] = new int[0];
            }
        }
    }

    /// <summary>
    /// Các âm đầu: Mảng các nhóm âm đầu, mỗi nhóm là một mảng âm đầu
    /// </summary>
    private String[][] _initialSyllables;

    /// <summary>
    /// Các âm vần: Mỗi âm vần là một mảng âm vần. Mảng những mảng.
    /// </summary>
    private String[][] _middleSyllables;
    /**
     * Parallel to _middleSyllables and filled only by SetMiddleSyllables, so it reflects the
     * middle groups as they were at construction.
     */
    private String[][] _unmarkedMiddleSyllables;

    /// <summary>
    /// Một số âm vần chưa có trong script
    /// </summary>
    private final HashMap<String, String> _additionalMiddleFinalSyllables = new HashMap<String, String>();

    /// <summary>
    /// Key là âm đầu được thêm vào, Value là âm đầu tương đương đã có
    /// </summary>
    private final HashMap<String, String> _equivalentInitialSyllables = new HashMap<String, String>();

    /// <summary>
    /// Các âm cuối. Mỗi âm cuối là một mảng âm cuối.
    /// </summary>
    private String[][] _finalSyllables;

    /// <summary>
    /// Chỉ số tổ hợp âm đầu với âm vần trong mảng âm vần
    /// </summary>
    private int[][] _initialMiddleSyllableComposing;

    /// <summary>
    /// Chỉ số tổ hợp âm vần với âm cuối trong mảng âm cuối
    /// </summary>
    private int[][] _middleFinalSyllableComposing;

    /**
     * Does nothing if the initial is already in any group, or if the equivalent is in none; in
     * that case no equivalence is recorded either. Otherwise the group grows by one slot, gets the
     * new initial at the end and is then re-sorted.
     */
    public final void AddInitialSyllable(String initialSyllable, String equivalentInitialSyllable) {
        if (!IsInitialSyllable(initialSyllable)) {
            int index = FindInitialSyllableGroup(equivalentInitialSyllable);
            if (index >= 0) {
                String[] newInitialSyllables = new String[_initialSyllables[index].length + 1];
                System.arraycopy(_initialSyllables[index], 0, newInitialSyllables, 0, _initialSyllables[index].length);
                newInitialSyllables[newInitialSyllables.length - 1] = initialSyllable;
                Arrays.sort(newInitialSyllables);
                _initialSyllables[index] = newInitialSyllables;
                _equivalentInitialSyllables.put(initialSyllable, equivalentInitialSyllable);
            }
        }
    }

    /**
     * The second argument is looked up among the final groups, and the new final joins the group
     * of that string. Finals that are already present, or whose equivalent is unknown, are
     * ignored.
     */
    public final void AddFinalSyllable(String finalSyllable, String equivalentFinalSyllable) {
        if (!IsInSyllableGroup(_finalSyllables, finalSyllable)) {
            int index = FindFinalSyllableGroup(equivalentFinalSyllable);
            if (index >= 0) {
                String[] newFinalSyllables = new String[_finalSyllables[index].length + 1];
                System.arraycopy(_finalSyllables[index], 0, newFinalSyllables, 0, _finalSyllables[index].length);
                newFinalSyllables[newFinalSyllables.length - 1] = finalSyllable;
                Arrays.sort(newFinalSyllables);
                _finalSyllables[index] = newFinalSyllables;
            }
        }
    }

    /**
     * Removes only the first occurrence, from the first group holding the initial, and drops any
     * equivalence so the "gi" rule no longer applies to it. Original initials can be removed as
     * well as added ones.
     */
    public final void RemoveInitialSyllable(String initialSyllable) {
        int index = FindInitialSyllableGroup(initialSyllable);
        if (index >= 0) {
            List<String> list = new ArrayList<String>();
            list.addAll(Arrays.asList(this._initialSyllables[index]));
            list.remove(initialSyllable);
            _initialSyllables[index] = list.toArray(new String[0]);
            _equivalentInitialSyllables.remove(initialSyllable);
        }
    }

    /**
     * Same as for initials, but there is no equivalence map to update.
     */
    public final void RemoveFinalSyllable(String finalSyllable) {
        int index = FindFinalSyllableGroup(finalSyllable);
        if (index >= 0) {
            List<String> list = new ArrayList<String>();
            list.addAll(Arrays.asList(this._finalSyllables[index]));
            list.remove(finalSyllable);
            _finalSyllables[index] = list.toArray(new String[0]);
        }
    }

    public final void ClearAdditionalMiddleFinalSyllables() {
        // Xoá các âm vần-âm cuối đã thêm
        _additionalMiddleFinalSyllables.clear();
    }

    public final void AddMiddleFinalSyllables(String middleFinalSyllable) {
        // Thêm các âm vần-âm cuối chưa có trong script
        for (int i = 0; i < middleFinalSyllable.length(); i++) {
            // The split point is the first character that fails the vowel test. If only the first
            // two characters pass it, the middle is substring(0,2) and the final is the rest. If
            // the first character fails, the middle key is empty. If every character passes,
            // nothing is stored.
            if (!TV.IsVowelWithoutTone(middleFinalSyllable.charAt(i))) {
                // Ký tự đầu tiên không phải nguyên âm là chỗ tách âm vần và âm cuối.
                String middleSyllable = middleFinalSyllable.substring(0, i); // Âm vần
                String finalSyllable = middleFinalSyllable.substring(i); // Âm cuối
                _additionalMiddleFinalSyllables.put(middleSyllable, finalSyllable);
                break;
            }
        }
    }

    /// <summary>
    /// Tìm nhóm chứa âm trong các nhóm âm, trả về -1 nếu không có
    /// </summary>
    private static int FindSyllableGroup(String[][] syllables, String syllable) {
        // Returns the first matching group, so a string listed in two groups always resolves to
        // the lower index.
        for (int i = 0; i < syllables.length; i++) {
            if (Utils.contains(syllables[i],syllable)) {
                return i;
            }
        }

        return -1;
    }

    private static boolean IsInSyllableGroup(String[][] syllables, String syllable) {
        for (int i = 0; i < syllables.length; i++) {
            if (Utils.contains(syllables[i],syllable)) {
                return true;
            }
        }

        return false;
    }

    private int FindInitialSyllableGroup(String initialSyllable) {
        return FindSyllableGroup(_initialSyllables, initialSyllable);
    }

    private int FindMiddleSyllableGroup(String middleSyllable) {
        return FindSyllableGroup(_middleSyllables, middleSyllable);
    }

    private int FindFinalSyllableGroup(String finalSyllable) {
        return FindSyllableGroup(_finalSyllables, finalSyllable);
    }

    public final boolean IsInitialSyllable(String initialSyllable) {
        return IsInSyllableGroup(_initialSyllables, initialSyllable);
    }

    public final boolean IsMiddleSyllable(String middleSyllable) {
        // Âm vần có tối đa 3 ký tự.
        return middleSyllable.length() <= 3 && FindMiddleSyllableGroup(middleSyllable) >= 0;
    }

    /// <summary>
    /// Các âm vần ở dạng không dấu, không dấu thanh
    /// </summary>
    public final boolean IsUnmarkedMiddleSyllable(String middleSyllable) {
        if (middleSyllable.length() <= 3) {
            // Âm vần 1 ký tự: chỉ cần là nguyên âm tiếng Anh viết thường.
            if (middleSyllable.length() == 1) {
                // A single-letter middle bypasses the groups entirely and passes whenever the
                // letter passes the English lowercase vowel test.
                return TV.IsEnglishLowerVowel(middleSyllable.charAt(0));
            }

            for (String[] syllables : _unmarkedMiddleSyllables) {
                if (Utils.contains(syllables, middleSyllable)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    public final boolean IsFinalSyllable(String finalSyllable) {
        return IsInSyllableGroup(_finalSyllables, finalSyllable) || IsAdditionalFinalSyllable(finalSyllable);
    }

    private boolean IsAdditionalFinalSyllable(String finalSyllable) {
        // Any final from an extra pair counts here, whatever middle it was paired with.
        for (String s : _additionalMiddleFinalSyllables.values()) {
            if (finalSyllable.equals(s)) {
                return true;
            }
        }

        return false;
    }

    public final boolean IsInitialMiddleSyllable(String initialSyllable, String middleSyllable) {
        int m;
        int n;
        m = FindInitialSyllableGroup(initialSyllable);
        // Both parts must be known. The middle group index must then appear in the initial group's
        // row.
        if (m >= 0) {
            n = FindMiddleSyllableGroup(middleSyllable);
            if (n >= 0) {
                return Utils.contains(_initialMiddleSyllableComposing[m],n);
            } else {
                return false;
            }
        }
        return false;
    }

    /// <summary>
    /// Âm vần ở dạng chưa dấu, chưa dấu thanh có ghép được với âm đầu không
    /// </summary>
    public final boolean IsUnmarkedInitialMiddleSyllable(String initialSyllable, String middleSyllable0Dau) {
        boolean result = false;
        // The initial must be known, because its group index is used without a check. The result
        // is true when any middle group allowed after it holds the unmarked form.
        int m = FindInitialSyllableGroup(initialSyllable);
        for (int n : _initialMiddleSyllableComposing[m]) {
            if (Utils.contains(_unmarkedMiddleSyllables[n],middleSyllable0Dau)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final boolean IsMiddleFinalSyllable(String middleSyllable, String finalSyllable) {
        // Các âm vần-âm cuối chưa có trong script
        int m;
        int n;
        // An exact extra pair wins at once. A mismatch still falls through to the table check.
        if (_additionalMiddleFinalSyllables.containsKey(middleSyllable)) {
            if (finalSyllable.equals(_additionalMiddleFinalSyllables.get(middleSyllable))) {
                return true;
            }
        }

        m = FindMiddleSyllableGroup(middleSyllable);
        if (m >= 0) {
            n = FindFinalSyllableGroup(finalSyllable);
            if (n >= 0) {
                return Utils.contains(_middleFinalSyllableComposing[m],n);
            } else {
                return false;
            }
        }
        return false;
    }

    public final boolean IsMiddleFinalSyllable(String initialSyllable, String middleSyllable, String finalSyllable) {
        // Middle "ê" after "gi", or after an initial mapped to "gi", is checked as "iê". For
        // example, "gi" + "ê" + "n" is tested as "iê" with "n".
        return middleSyllable.equals("ê") && (initialSyllable.equals("gi") || (_equivalentInitialSyllables.containsKey(initialSyllable) && _equivalentInitialSyllables.get(initialSyllable).equals("gi"))) ? IsMiddleFinalSyllable("iê", finalSyllable) : this.IsMiddleFinalSyllable(middleSyllable, finalSyllable);
    }

    /// <summary>
    /// Có âm cuối nào bắt đầu bằng finalSyllable ghép được với âm vần không?
    /// </summary>
    public final boolean CouldBeMiddleFinalSyllable(String middleSyllable, String finalSyllable) {
        // Các âm vần-âm cuối chưa có trong script
        int m;
        int n;
        // This is a prefix test: a partly typed final passes if the stored extra final begins with
        // it.
        if (_additionalMiddleFinalSyllables.containsKey(middleSyllable)) {
            if (_additionalMiddleFinalSyllables.get(middleSyllable).startsWith(finalSyllable)) {
                return true;
            }
        }

        m = FindMiddleSyllableGroup(middleSyllable);
        if (m >= 0) {
            // Walks every final group allowed after the middle. For example, a typed "n" passes if
            // any allowed final starts with "n", such as "ng".
            for (int i = 0; i < this._middleFinalSyllableComposing[m].length; i++) {
                n = _middleFinalSyllableComposing[m][i];
                for (String fs : _finalSyllables[n]) {
                    if (fs.startsWith(finalSyllable)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final boolean CouldBeMiddleFinalSyllable(String initialSyllable, String middleSyllable, String finalSyllable) {
        // Applies the same "gi" rule as the exact check, but with the prefix test on the final.
        return middleSyllable.equals("ê") && (initialSyllable.equals("gi") || (_equivalentInitialSyllables.containsKey(initialSyllable) && _equivalentInitialSyllables.get(initialSyllable).equals("gi"))) ? CouldBeMiddleFinalSyllable("iê", finalSyllable) : CouldBeMiddleFinalSyllable(middleSyllable, finalSyllable);
    }

    /// <summary>
    /// Âm vần ở dạng không dấu có ghép được với âm cuối không?
    /// </summary>
    public final boolean CouldBeUnmarkedMiddleFinalSyllable(String middleSyllable, String finalSyllable) {
        int n;
        int i;
        if (_additionalMiddleFinalSyllables.containsKey(middleSyllable)) {
            if (finalSyllable.equals(_additionalMiddleFinalSyllables.get(middleSyllable))) {
                return true;
            }
        }

        // One unmarked middle can appear in several groups. Every group holding it is tried, and a
        // match in any row is enough.
        n = FindFinalSyllableGroup(finalSyllable);
        for (i = 0; i < _unmarkedMiddleSyllables.length; i++) {
            if (Utils.contains(_unmarkedMiddleSyllables[i],middleSyllable)) {
                if (Utils.contains(_middleFinalSyllableComposing[i],n)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Which check runs depends on the null parts. The middle must never be null, since every path
     * calls methods on it. A middle on its own must also be at most three characters long.
     */
    public final boolean IsSyllable(String initialSyllable, String middleSyllable, String finalSyllable) {
        if (initialSyllable == null & finalSyllable == null) {
            return IsMiddleSyllable(middleSyllable);
        }

        if (initialSyllable == null) {
            return IsMiddleFinalSyllable(middleSyllable, finalSyllable);
        }

        if (finalSyllable == null) {
            return IsInitialMiddleSyllable(initialSyllable, middleSyllable);
        }

        if (!IsInitialMiddleSyllable(initialSyllable, middleSyllable)) {
            return false;
        }

        return IsMiddleFinalSyllable(initialSyllable, middleSyllable, finalSyllable);
    }

    /**
     * Mirrors IsSyllable, except the final may be only a prefix of an allowed final. The initial
     * and middle must still match exactly.
     */
    public final boolean CouldBeSyllable(String initialSyllable, String middleSyllable, String finalSyllable) {
        if (initialSyllable == null & finalSyllable == null) {
            return IsMiddleSyllable(middleSyllable);
        }

        if (initialSyllable == null) {
            return CouldBeMiddleFinalSyllable(middleSyllable, finalSyllable);
        }

        if (finalSyllable == null) {
            return IsInitialMiddleSyllable(initialSyllable, middleSyllable);
        }

        if (!IsInitialMiddleSyllable(initialSyllable, middleSyllable)) {
            return false;
        }

        return CouldBeMiddleFinalSyllable(initialSyllable, middleSyllable, finalSyllable);
    }

    public final void SetMiddleFinalSyllables(String value) {
        // Thêm các âm vần-âm cuối chưa có trong script
        ClearAdditionalMiddleFinalSyllables();
        if (DotNetToJavaStringHelper.isNullOrEmpty(value)) {
            return;
        }

        // The limit -1 keeps empty pieces from repeated spaces; the length check then drops them,
        // along with one-letter pieces.
        for (String s : value.split("[ ]", -1)) {
            // ít nhất 1 ký tự của âm vần và 1 ký tự của âm cuối.
            if (s.length() >= 2) {
                AddMiddleFinalSyllables(s);
            }
        }

    }
}
