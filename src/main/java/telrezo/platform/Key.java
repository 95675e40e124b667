/*
 * Holds one key press: its code, the character it produces, and whether it is a modifier or numpad
 * key. The setters are private, so the values are fixed at construction.
 */
package telrezo.platform;

public class Key
{
    private int keyCode;
    public final int getKeyCode()
    {
        return keyCode;
    }
    private void setKeyCode(int keyCode)
    {
        this.keyCode = keyCode;
    }

    /**
     * '\0' when the key produces no character; InputMethodService then treats the key as non-text
     * and clears state.
     */
    private char keyChar;
    public final char getKeyChar()
    {
        return keyChar;
    }
    private void setKeyChar(char keyChar)
    {
        this.keyChar = keyChar;
    }

    /**
     * InputMethodService's key handler ignores modifier presses, because hot keys arrive through
     * their own event.
     */
    private boolean isModifierKey;
    public final boolean getIsModifierKey()
    {
        return isModifierKey;
    }
    private void setIsModifierKey(boolean isModifierKey)
    {
        this.isModifierKey = isModifierKey;
    }

    private boolean isNumpadKey;
    public final boolean getIsNumpadKey()
    {
        return isNumpadKey;
    }
    private void setIsNumpadKey(boolean isNumpadKey)
    {
        this.isNumpadKey = isNumpadKey;
    }

    public Key(int keyCode, char keyChar, boolean isModifierKey, boolean isNumpadKey)
    {
        this.setKeyCode(keyCode);
        this.setKeyChar(keyChar);
        this.setIsModifierKey(isModifierKey);
        this.setIsNumpadKey(isNumpadKey);
    }
}
