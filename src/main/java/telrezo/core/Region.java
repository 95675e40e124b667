/*
 * Numbers the regions of a syllable; Initial is 0 even though it is listed last.
 */
package telrezo.core;

public final class Region {

    public static final int
            // Trọng tâm và vần
            Syllable = 1,
            // Âm cuối (kết âm và dấu thanh)
            Final = 2,
            // Đầu, âm đệm
            Initial = 0;
}
