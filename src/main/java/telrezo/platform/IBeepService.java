/*
 * Plays a sound picked by a BeepSounds value, as InputMethodService passes it.
 */
package telrezo.platform;

public interface IBeepService
{
    void Beep(int beepSound);
}
