/*
 * Platform key code values, returned by the input service, that InputMethodService compares
 * against instead of fixed constants.
 */
package telrezo.platform;

public final class KeyCodes
{
    public int Back;

    public int Tab;

    public int Enter;

    public int Escape;

    public int Space;

    public int Delete;

    public int F1;

    public int F12;
    
    public int Left;
    
    public int Up;
    
    public int Right;
    
    public int Down;
    
    public int PageUp;
    
    public int PageDown;
}
