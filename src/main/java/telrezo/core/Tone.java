/*
 * Tone codes from a post-incremented counter: Flat is -1, then Sac through Nang are 0 to 4.
 */
package telrezo.core;

public final class Tone {
    private Tone() {
    }

    private static int next = -1;

    public static final int Flat = next++;
    public static final int Sac = next++;
    public static final int Huyen = next++;
    public static final int Hoi = next++;
    public static final int Nga = next++;
    public static final int Nang = next++;
}
