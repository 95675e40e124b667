/*
 * String and character-sequence helpers: cutting text at a null character, collapsing runs of one
 * character, splitting text into lines at CRLF, and case, space and prefix tests. GetLines hands
 * its work to the private Split, which scans for the delimiter by hand. The case tests look only
 * at letters and ignore every other character.
 */
package extension;

import java.util.ArrayList;

import dortazo.Utils;

public final class StringExtension {
    /// <summary>
    /// Tìm dấu chuỗi kí tự null (char 0) và xóa toàn bộ kí tự trở về sau
    /// </summary>
    /// <param name="input">Chuỗi kí tự đầu vào</param>
    /// <returns>Chuỗi kí tự cần tìm</returns>
    public static String RemoveNullChar(String input) {
        int i = input.indexOf((char) 0);
        // No null character means the input is returned unchanged; "ab\0cd" becomes "ab".
        return (i >= 0) ? input.substring(0, i) : input;
    }

    /// <summary>
    /// Bỏ đi các kí tự bị lặp trong một chuỗi. Các kí tự bị lặp là kí tự cần xử lý nếu nó bị lặp ở hai vị trí cạnh nhau
    /// </summary>
    /// <param name="s">Chuỗi cần xử lý</param>
    /// <param name="c">Kí tự cần lọc</param>
    /// <returns>Chuỗi sau khi lọc</returns>
    public static String RemoveDuplicatedChar(String s, char c) {
        int i, lastIndex;

        lastIndex = s.length() - 1;
        StringBuilder sb = new StringBuilder(s.length());

        for (i = 0; i <= lastIndex;) {
            sb.append(s.charAt(i));
            // After appending one c, the inner loop skips all immediately following copies, so "a
            // b" with ' ' becomes "a b"; copies separated by other characters stay.
            if (s.charAt(i) == c) {
                for (i++; (i <= lastIndex) && s.charAt(i) == c; i++)
                    ;
            } else {
                i++;
            }
        }

        return sb.toString();
    }
   

    /// <summary>
    /// Phân tích thành mảng các câu
    /// </summary>
    /// <param name="text">Đoạn văn</param>
    /// <returns>Mảng các câu</returns>
    public static String[] GetLines(String text) {
        return Split(text, "\r\n");
    }

    private static String[] Split(String s, String delimiter) {
        int start, end, i, j;
        boolean delimiterMatched;
        ArrayList<String> parts = new ArrayList<String>();

        int length = delimiter.length();
        // A leading delimiter is skipped, so "\r\nx" gives {"x"} with no empty first line.
        start = Utils.startsWithIgnoreCase(s, delimiter) ? length : 0;

        for (i = start; i <= s.length() - length; i++) {
            if (s.charAt(i) != delimiter.charAt(0)) {
                continue;
            }

            delimiterMatched = true;
            // All delimiter characters are compared; any mismatch clears delimiterMatched, so only a
            // full match counts.
            for (j = 1; j < length; j++) {
                if (s.charAt(i + j) != delimiter.charAt(j)) {
                    delimiterMatched = false;
                }
            }

            if (delimiterMatched) {
                end = i;
                // Two adjacent delimiters produce an empty entry; "a\r\n\r\nb" gives {"a", "",
                // "b"}.
                if (start < end) {
                    parts.add(s.substring(start, end));
                } else {
                    parts.add("");
                }
                // Moves start past the delimiter; the decrement undoes the loop's increment so
                // scanning resumes exactly at start.
                i += length;
                start = i;
                i--;
            }
        }
        // Adds the text after the last delimiter; a trailing delimiter leaves start at the end and
        // adds nothing.
        if (start <= s.length() - 1) {
            parts.add(s.substring(start, s.length()));
        }

        return parts.toArray(new String[]{});
    }

    /// <summary>
    /// Xác định xem chuỗi VNI Code có viết thường không
    /// </summary>
    /// <param name="chars">Chuỗi cần xét</param>
    /// <returns>Chuỗi có viết thường không</returns>
    public static boolean IsLower(Iterable<Character> chars) {
        boolean hasLetter = false;
        // Non-letters are skipped; the result is true only if at least one letter appears and none
        // is uppercase, so "123" gives false.
        for (char c : chars) {
            if (!Character.isLetter(c)) {
                continue;
            }
            hasLetter = true;
            if (Character.isUpperCase(c)) {
                hasLetter = false;
                break;
            }
        }
        return hasLetter;
    }

    /// <summary>
    /// Xác định xem chuỗi VNI Code có viết hoa không
    /// </summary>
    /// <param name="chars">Chuỗi cần xét</param>
    /// <returns>Chuỗi có viết hoa không</returns>
    public static boolean IsUpper(Iterable<Character> chars) {
        boolean hasLetter = false;
        // Mirror of IsLower: needs at least one letter and no lowercase letter.
        for (char c : chars) {
            if (!Character.isLetter(c)) {
                continue;
            }
            hasLetter = true;
            if (Character.isLowerCase(c)) {
                hasLetter = false;
                break;
            }
        }
        return hasLetter;
    }

    /// <summary>
    /// Kiểm tra xem dãy kí tự có phải toàn dấu cách không
    /// </summary>
    /// <param name="s">Dãy kí tự</param>
    /// <returns>Kquả kiểm tra</returns>
    public static boolean ContainsSpacesOnly(Iterable<Character> s) {
        // Only the space character counts; an empty sequence gives true.
        for (char c : s) {
            if (c != ' ') {
                return false;
            }
        }

        return true;
    }

    public static boolean StartsWithButNotEqual(String s, String value) {
        // Requires s to be strictly longer, so equal strings give false.
        return s.length() > value.length() && s.startsWith(value);
    }

    /// <summary>
    /// So sánh n kí tự đầu của hai dãy có trùng nhau không
    /// </summary>
    public static boolean EqualsEx(String s, String value, int n) {
        // Both strings must have at least n characters or charAt throws; n of 0 gives true.
        for (int i = 0; i < n; i++) {
            if (s.charAt(i) != value.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
