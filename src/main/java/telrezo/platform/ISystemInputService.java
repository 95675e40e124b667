/*
 * Source of system input: it raises key, mouse, hot key and context-change events, and the key,
 * mouse and hot key args can be cancelled. Send takes a backspace count, a text and a left-key
 * count. InputMethodService registers its hot keys and subscribes to the events before it calls
 * Start.
 */
package telrezo.platform;

import dortazo.Event;
import dortazo.EventArgs;

public interface ISystemInputService
{
    boolean getIsShiftKeyDown();
    
    KeyCodes GetKeyCodes();

    Event<HotKeysPressedEventArgs> getHotKeysPressedEvent();

    Event<KeyEventArgs> getKeyDownEvent();

    Event<KeyEventArgs> getKeyUpEvent();

    Event<MouseEventArgs> getMouseDownEvent();

    Event<MouseEventArgs> getMouseUpEvent();

    Event<MouseEventArgs> getMouseWheelEvent();

    Event<EventArgs> getInputContextChangedEvent();

    void RegisterHotKeys(IHotKey... hotKeys);

    void Send(int backspaceCount, String sendString, int leftKeyCount);
    
    void Start();
    
    void Stop();
}
