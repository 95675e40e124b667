/*
 * Numbers the beep sounds with one counter, so DisableInputMethodService is 0 and
 * EnableInputMethodService is 1.
 */
package telrezo.platform;

public final class BeepSounds
{
    private static int i = 0;

    public static final int DisableInputMethodService = i++;
    public static final int EnableInputMethodService = i++;
}
