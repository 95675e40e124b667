/*
 * Lookup tables and helpers for Vietnamese letters: they classify chars as vowels or consonants,
 * and add, find or strip tone marks and the sign marks of â ă ê ô ơ ư đ. Most helpers work by
 * index arithmetic between parallel strings, where a char's position in one table selects its
 * counterpart in another. Those tables must therefore stay aligned in order and length. Lowercase
 * is looked up first, then an uppercase input is retried through its lowercase form and the result
 * is uppercased. Tone codes come from Tone, where Sac..Nang equal 0..4 and match the order inside
 * each five-char group of AccentedVowels.
 */
package telrezo.core;

import java.util.HashMap;

import dortazo.Utils;

public final class TV {

    /**
     * Each char here maps to the char at the same index in AccentedOrSignedLetters_Unmarked, so
     * both strings must keep equal length and order.
     */
    private static final String AccentedOrSignedLetters = "áàảãạâấầẩẫậăắằẳẵặéèẻẽẹêếềểễệíìỉĩịóòỏõọôốồổỗộơớờởỡợúùủũụưứừửữựýỳỷỹỵđ";
    private static final String AccentedOrSignedLetters_Unmarked = "aaaaaaaaaaaaaaaaaeeeeeeeeeeeiiiiiooooooooooooooooouuuuuuuuuuuyyyyyd";
    private static final String AccentedOrSignedVowels = "áàảãạâấầẩẫậăắằẳẵặéèẻẽẹêếềểễệíìỉĩịóòỏõọôốồổỗộơớờởỡợúùủũụưứừửữựýỳỷỹỵ";
    public static final int MaxSyllableLength = 3;

    public static boolean IsEnglishLowerVowel(char c)
    {
        return EnglishVowels.indexOf(c) >= 0;
    }

    /**
     * Only lowercase matches, so an uppercase vowel returns false here and in IsEnglishLowerVowel.
     */
    public static boolean IsLowerVowel(char c) {
        return Vowels.indexOf(c) >= 0;
    }
    
    /**
     * Lowercases first, so 'Ê' counts, but any toned vowel such as 'é' returns false.
     */
    public static boolean IsVowelWithoutTone(char c) {
        return VowelsWithoutTone.indexOf(Character.toLowerCase(c)) >= 0;
    }

    /**
     * Includes đ as well as f, j, w and z; uppercase input returns false.
     */
    public static boolean IsLowerConsonant(char c) {
        return Consonants.indexOf(c) >= 0;
    }

    public static boolean IsUnstopableSyllable(String na) {
        return Utils.contains(UnstoppableMiddleSyllables, na);
    }

    public static boolean IsStopFinalSyllable(String paCuoi) {
        return Utils.contains(StopFinalSyllables, paCuoi);
    }

    /**
     * Position in AccentedVowels mod 5 gives the tone: 'ể' is at 22, and 22 % 5 = 2 = Tone.Hoi;
     * letters without a tone give Tone.Flat (-1).
     */
    public static int FindTone(char c) {
        final int index = AccentedVowels.indexOf(Character.toLowerCase(c));

        return index >= 0 ? index % 5 : Tone.Flat;
    }

    /**
     * tone must be Sac..Nang (0..4) because it offsets into the vowel's five-char group: 'ê' is at
     * 4 in VowelsWithoutTone, and 4*5 + Hoi(2) = 22 gives 'ể'. Returns char 0 when na is not a
     * toneless vowel, so callers must check for it.
     */
    public static char AddTone(char na, int tone) {
        //
        // A) Check lowercase letter

        final int index1 = VowelsWithoutTone.indexOf(na);
        if (index1 >= 0) {
            return AccentedVowels.charAt(index1 * 5 + tone);
        }

        //
        // B) Check uppercase letter

        final int index2 = VowelsWithoutTone.indexOf(Character.toLowerCase(na));
        if (index2 >= 0) {
            return Character.toUpperCase(AccentedVowels.charAt(index2 * 5 + tone));
        }

        return 0;
    }

    /**
     * Inverse of AddTone: index / 5 picks the base vowel, so 'ể' at 22 gives 22/5 = 4, which is
     * 'ê'. Chars without a tone come back unchanged.
     */
    public static char RemoveTone(char c) {
        //
        // A) Case if lowercase

        final int index1 = AccentedVowels.indexOf(c);
        if (index1 >= 0) {
            return VowelsWithoutTone.charAt(index1 / 5);
        }

        //
        // B) Case if uppercase

        final int index2 = AccentedVowels.indexOf(Character.toLowerCase(c));
        if (index2 >= 0) {
            return Character.toUpperCase(VowelsWithoutTone.charAt(index2 / 5));
        }

        return c;
    }

    // Removes the sign from a signed letter (â ă ê ô ơ ư đ), keeping its case
    public static char RemoveSign(char c) {
        // Normal case
        final int index = SignedLetters.indexOf(c);
        // Only toneless signed letters match, so 'ấ' comes back unchanged;
        // RemoveSignFromAccentedVowels or RemoveSignAndTone handle toned ones.
        if (index >= 0) {
            return SignedLetters_SignUnmarked.charAt(index);
        }

        // Retry uppercase
        final int indexUp = SignedLetters.indexOf(Character.toLowerCase(c));
        if (indexUp >= 0) {
            return Character.toUpperCase(SignedLetters_SignUnmarked.charAt(indexUp));
        }

        return c;
    }

    /**
     * Strips the sign but keeps the tone, so 'ấ' gives 'á' and 'Ữ' gives 'Ũ'. Unlike RemoveSign,
     * it returns char 0 for anything else, including toneless signed letters.
     */
    public static char RemoveSignFromAccentedVowels(char c) {
        final int i1 = AccentedSignedVowels.indexOf(c);
        if (i1 >= 0) {
            return AccentedSignedVowels_Unmarked.charAt(i1);
        }

        final int i2 = AccentedSignedVowels.indexOf(Character.toLowerCase(c));
        if (i2 >= 0) {
            return Character.toUpperCase(AccentedSignedVowels_Unmarked.charAt(i2));
        }

        return 0;
    }

    /**
     * Scans from the end, so the last signed letter wins. đ counts, the input must be lowercase,
     * and toned signed vowels such as 'ế' are not found, which gives -1.
     */
    public static int FindSignPosition(String correctLowerString) {
        for (int i = correctLowerString.length() - 1; i >= 0; --i) {
            if (SignedLetters.indexOf(correctLowerString.charAt(i)) >= 0) {
                return i;
            }
        }

        return -1;
    }

    public static boolean IsSignedVowel(char c) {
        return SignedVowels.indexOf(c) >= 0;
    }

    /**
     * Returns the index of the last toned vowel, or -1 if there is none; only lowercase matches,
     * so "hoàng" gives 2.
     */
    public static int FindTonePosition(String correctLowerString) {
        for (int i = correctLowerString.length() - 1; i >= 0; --i) {
            if (AccentedVowels.indexOf(correctLowerString.charAt(i)) >= 0) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Strips both marks through the parallel tables and keeps the case: 'Ậ' is found as 'ậ', maps
     * to 'a' and returns 'A'. Other chars pass through unchanged.
     */
    public static char RemoveSignAndTone(char c) {
        final int i1 = AccentedOrSignedLetters.indexOf(c);
        if (i1 >= 0) {
            return AccentedOrSignedLetters_Unmarked.charAt(i1);
        } else {
            final int i2 = AccentedOrSignedLetters.indexOf(Character.toLowerCase(c));
            if (i2 >= 0) {
                return Character.toUpperCase(AccentedOrSignedLetters_Unmarked.charAt(i2));
            } else {
                return c;
            }
        }
    }

    /**
     * Maps each char on its own, so the result always has the same length as the input.
     */
    public static String RemoveSignAndTone(String engString) {
        final char[] chars = engString.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = RemoveSignAndTone(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Empty text returns false; the scan stops at the first marked letter.
     */
    public static boolean HasAccentedOrSignedLetters(String text) {
        for (int i = 0; i < text.length(); ++i) {
            if (IsAccentedOrSignedLetter(text.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    public static boolean IsAccentedOrSignedLetter(char c) {
        return AccentedOrSignedLetters.indexOf(Character.toLowerCase(c)) >= 0;
    }

    /**
     * Maps an initial spelling to a replacement, such as "f" to "ph". It is filled once in the
     * static block below and stays public and mutable.
     */
    public static final HashMap<String, String> UncommonInitialSyllables = new HashMap<String, String>();

    static {
        UncommonInitialSyllables.put("dz", "d");
        UncommonInitialSyllables.put("z", "d");
        UncommonInitialSyllables.put("f", "ph");
        UncommonInitialSyllables.put("j", "gi");
        UncommonInitialSyllables.put("w", "qu");
    }

    /**
     * Copies the uppercase positions of correctString onto byLower, so ("Viet", "việt") gives
     * "Việt". Only the first min(lengths) chars are compared, and the rest of byLower is kept as
     * it is.
     */
    public static String CheckCase(String correctString, String byLower) {
        final char[] newChars = byLower.toCharArray();
        int minLen = correctString.length();
        if (minLen > byLower.length()) {
            minLen = byLower.length();
        }

        // Turns the count into the last valid index because the loop is inclusive; when either
        // string is empty this gives -1, the loop never runs and byLower is returned as is.
        --minLen;

        for (int i = 0; i <= minLen; ++i) {
            if (Character.isUpperCase(correctString.charAt(i))) {
                newChars[i] = Character.toUpperCase(byLower.charAt(i));
            }
        }

        return new String(newChars);
    }

    /**
     * Same index maps a signed letter to its base letter in SignedLetters_SignUnmarked.
     */
    private static final String SignedLetters = "âăêôơưđ";
    private static final String SignedLetters_SignUnmarked = "aaeooud";

    // Vowels with sign are a subset of the signed letters
    private static final String SignedVowels = "âăêôơư";

    // Vowels with accent (sắc huyền hỏi ngã nặng)
    private static final String AccentedVowels = "áàảãạấầẩẫậắằẳẵặéèẻẽẹếềểễệíìỉĩịóòỏõọốồổỗộớờởỡợúùủũụứừửữựýỳỷỹỵ";
    /**
     * Each toneless vowel is followed by its five toned forms.
     */
    private static final String Vowels = "aáàảãạâấầẩẫậăắằẳẵặeéèẻẽẹêếềểễệiíìỉĩịoóòỏõọôốồổỗộơớờởỡợuúùủũụưứừửữựyýỳỷỹỵ";
    /**
     * Grouped by â ă ê ô ơ ư in tone order, parallel to AccentedSignedVowels_Unmarked.
     */
    private static final String AccentedSignedVowels = "ấầẩẫậắằẳẵặếềểễệốồổỗộớờởỡợứừửữự";
    private static final String AccentedSignedVowels_Unmarked = "áàảãạáàảãạéèẻẽẹóòỏõọóòỏõọúùủũụ";

    /**
     * Order must match the five-char groups of AccentedVowels, since AddTone and RemoveTone
     * convert between them with *5 and /5.
     */
    private static final String VowelsWithoutTone = "aâăeêioôơuưy";
    private static final String Consonants = "bcdđfghjklmnpqrstvwxz";

    private static final String EnglishVowels = "aeiouy";

    /**
     * Final consonants checked by IsStopFinalSyllable.
     */
    private static final String[] StopFinalSyllables = new String[] //
            {
                    "c", "ch", "p", "t" //
            };

    /**
     * Vowel clusters checked by IsUnstopableSyllable.
     */
    private static final String[] UnstoppableMiddleSyllables = new String[] //
            {
                    "â",
                    "ă",
                    "iê",
                    "oă",
                    "oo",
                    "uâ",
                    "uô",
                    "ươ",
                    "uyê",
                    "yê",
            };

    private static final String[] UnsignedMiddleSyllables = new String[] //
            {
                    "ai",
                    "ao",
                    "au",
                    "ay",
                    "eo",
                    "eu",
                    "ia",
                    "ie",
                    "ieu",
                    "iu",
                    "oa",
                    "oai",
                    "oao",
                    "oay",
                    "oe",
                    "oeo",
                    "oi",
                    "oo",
                    "ua",
                    "uay",
                    "ue",
                    "ui",
                    "uo",
                    "uoi",
                    "uou",
                    "uu",
                    "uy",
                    "uya",
                    "uye",
                    "uyu",
                    "ye",
                    "yeu",
            };
}
