/*
 * Wraps a Key for key events; setting Cancel marks the key as handled, so later steps skip it.
 */
package telrezo.platform;

import dortazo.CancelEventArgs;

public class KeyEventArgs extends CancelEventArgs
{
    private Key _key;
    public final Key getKey()
    {
        return _key;
    }
    private void setKey(Key value)
    {
        _key = value;
    }

    public KeyEventArgs(Key key)
    {
        setKey(key);
    }
}
