/*
 * Carries the set of hot keys pressed together; a handler sets Cancel once any of its actions has
 * handled them.
 */
package telrezo.platform;

import dortazo.CancelEventArgs;

public class HotKeysPressedEventArgs extends CancelEventArgs
{
    private IHotKey[] hotKeys;
    public final IHotKey[] getHotKeys()
    {
        return hotKeys;
    }

    public HotKeysPressedEventArgs(IHotKey[] hotKeys)
    {
        this.hotKeys = hotKeys;
    }
}
