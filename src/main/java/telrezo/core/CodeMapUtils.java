/*
 * Encodes text through a map from a character to its replacement string and measures the encoded
 * length without building it. Characters missing from the map pass through unchanged and count as
 * length 1. IsUnicodeCodeMap classifies a map by the character range of its replacement strings.
 */
package telrezo.core;

import java.util.Map;

public final class CodeMapUtils {
    public static boolean IsUnicodeCodeMap(Map<Character, String> codeMap) {
        // A null map is treated as Unicode; otherwise the result is true as soon as any
        // replacement character is above 255.
        if (codeMap == null)
            return true;
        for (String value : codeMap.values())
            for (char c : value.toCharArray())
                if (c > 255)
                    return true;
        return false;
    }

    /**
     * Chuyển đối câu Tiếng Việt dựa theo bảng mã cho trước
     * <p>
     * Bảng mã toàn bộ ký tự dấu tiếng Việt
     */
    public static String Encode(Map<Character, String> codeMap, Iterable<Character> source) {
        StringBuilder sb = new StringBuilder();
        for (char c : source) {
            // Each mapped character is replaced by its whole string, which may be longer than one
            // character.
            if (codeMap.containsKey(c)) {
                String s = codeMap.get(c);
                sb.append(s);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Lấy độ dài sau khi chuyển theo bảng mã cho trước
     *
     * @param source Câu cần xét
     */
    public static int GetLengthAfterEncoded(Map<Character, String> codeMap, Iterable<Character> source) {
        int n = 0;
        // Adds each replacement's length, so with a map {'á' to "a1"}, the text "bá" measures 1 +
        // 2 = 3.
        for (char c : source) {
            if (codeMap.containsKey(c)) {
                String s = codeMap.get(c);
                n += s.length();
            } else {
                n++;
            }
        }
        return n;
    }

    /**
     * Lấy độ dài của một ký tự sau khi chuyển theo bảng mã cho trước
     */
    public static int GetLengthAfterEncoded(Map<Character, String> codeMap, char c) {
        int length;
        if (codeMap.containsKey(c)) {
            String s = codeMap.get(c);
            length = s.length();
        } else {
            length = 1;
        }
        return length;
    }

    /**
     * Lấy độ dài sau khi chuyển theo bảng mã cho trước
     */
    public static int GetLengthAfterEncoded(Map<Character, String> map, String source) {
        int n = 0;
        // Gives the same count as the Iterable overload, taken over the String's characters.
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (map.containsKey(c)) {
                String s = map.get(c);
                n += s.length();
            } else {
                n++;
            }
        }
        return n;
    }

    /**
     * Chuyển đối câu Tiếng Việt dựa theo bảng mã cho trước
     * <p>
     * Bảng mã toàn bộ ký tự dấu tiếng Việt
     */
    public static String Encode(Map<Character, String> codeMap, String source) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (codeMap.containsKey(c)) {
                String s = codeMap.get(c);
                sb.append(s);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
