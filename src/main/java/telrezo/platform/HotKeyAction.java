/*
 * Pairs a hot key with a callback. InputMethodService runs the callback when that key is among
 * those pressed, and cancels the hot key event when the callback returns true.
 */
package telrezo.platform;

import dortazo.IFunction;

public class HotKeyAction
{
    private IHotKey _HotKey;
    public final IHotKey getHotKey()
    {
        return _HotKey;
    }
    public final void setHotKey(IHotKey value)
    {
        _HotKey = value;
    }

    private IFunction<Boolean> _Action;
    public final IFunction<Boolean> getAction()
    {
        return _Action;
    }
    public final void setAction(IFunction<Boolean> value)
    {
        _Action = value;
    }

    public HotKeyAction()
    {

    }

    public HotKeyAction(IHotKey hotKey, IFunction<Boolean> action)
    {
        setHotKey(hotKey);
        setAction(action);
    }
}
