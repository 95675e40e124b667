/*
 * Routes system input into an InputProcessor and sends the processor's output back through
 * ISystemInputService as a backspace count, a text and a left-key count. A code map, when set,
 * encodes that output first. The constructor builds hot key actions from the factory, registers
 * them, subscribes to key, mouse, hot key and context events, and then starts input. The
 * suggestion service, when present, sees each key and mouse press first and is refreshed after
 * each edit. Every handler works on the processor's single output buffer, which is sent or reset
 * after each step. Clear empties the processor state whenever the typing context may be lost.
 */
package telrezo.platform;

import extension.CollectionExtension;

import telrezo.core.CodeMapUtils;
import telrezo.core.InputProcessor;
import telrezo.core.InputProcessorOutput;

import java.util.ArrayList;
import java.util.HashMap;

import dortazo.Event;
import dortazo.EventArgs;
import dortazo.IEventHandler;
import dortazo.IFunction;
import dortazo.Tuple2;
import dortazo.Utils;

public class InputMethodService
{
    public final Event<EventArgs> isEnabledChanged = new Event<EventArgs>();
    private boolean _isEnabled;
    public final boolean getIsEnabled()
    {
        return _isEnabled;
    }
    /**
     * Raises isEnabledChanged only on a real change. Turning it off hides the popup first, so no
     * suggestion stays visible while disabled.
     */
    public final void setIsEnabled(boolean value)
    {
        if (_isEnabled != value)
        {
            _isEnabled = value;

            if (!_isEnabled && _suggestionService != null)
            {
                _suggestionService.HideSuggestion();
            }

            isEnabledChanged.raise(this, EventArgs.empty);
        }
    }
    
    /**
     * When true, keys still reach the processor while disabled, and character keys go through
     * OnCharNoVNProcessing.
     */
    private boolean _isMacroEnabledWhenDisabled;
    public final boolean getIsMacroEnabledWhenDisabled()
    {
        return _isMacroEnabledWhenDisabled;
    }
    public final void setIsMacroEnabledWhenDisabled(boolean value)
    {
        _isMacroEnabledWhenDisabled = value;
    }

    private InputProcessor _inputProcessor;
    public final InputProcessor getInputProcessor()
    {
        return _inputProcessor;
    }

    private ISystemInputService _systemInputService;
    public final ISystemInputService getSystemInputService()
    {
        return _systemInputService;
    }

    /**
     * Read once in the constructor; KeyDown compares each key code with these platform values.
     */
    private KeyCodes _keyCodes;

    /**
     * When null, output is sent as it is. Otherwise the send string is encoded, and backspace
     * counts are measured as encoded length.
     */
    private HashMap<Character, String> _codeMap;
    public final HashMap<Character, String> getCodeMap()
    {
        return _codeMap;
    }
    public final void setCodeMap(HashMap<Character, String> value)
    {
        _codeMap = value;
    }

    /**
     * Kept in the order added; each hot key press runs every matching action in this order.
     */
    private ArrayList<HotKeyAction> _hotKeyActions;

    private IHotKey _switchHotKey;
    public final IHotKey getSwitchHotKey()
    {
        return _switchHotKey;
    }

    private IHotKey _deleteWordHotKey;
    public final IHotKey getDeleteWordHotKey()
    {
        return _deleteWordHotKey;
    }

    private IHotKey _undoHotKey;
    public final IHotKey getUndoHotKey()
    {
        return _undoHotKey;
    }

    private IHotKey _clearStateHotKey;
    public final IHotKey getClearStateHotKey()
    {
        return _clearStateHotKey;
    }

    /**
     * Stays null when the service passed to the constructor reports getIsNull, so every use checks
     * for null first.
     */
    private ISuggestionService _suggestionService;
    public final ISuggestionService getSuggestionService()
    {
        return _suggestionService;
    }

    /**
     * Registers only this key, since the constructor's registration loop has already run.
     */
    public final void AddHotKeyAction(final HotKeyAction hotKeyAction)
    {
        _hotKeyActions.add(hotKeyAction);

        _systemInputService.RegisterHotKeys(hotKeyAction.getHotKey());
    }

    /**
     * The suggestionService argument is dereferenced, so it must not be null; a placeholder
     * reports getIsNull instead. Order: key codes are read, hot keys are registered and handlers
     * are subscribed before Start. The suggestion service is attached after Start, so an event
     * raised in between sees it as null.
     */
    public InputMethodService(
        InputProcessor inputProcessor,
        ISystemInputService systemInputService,
        IStandardHotKeysFactory standardHotKeysFactory,
        ISuggestionService suggestionService,
        final IBeepService beepService)
    {
        {
            this._inputProcessor = inputProcessor;
            this._systemInputService = systemInputService;

            this._keyCodes = systemInputService.GetKeyCodes();

            _hotKeyActions = new ArrayList<HotKeyAction>();
            _switchHotKey = standardHotKeysFactory.CreateSwitchHotKey();
            if (_switchHotKey != null)
            {
                // Flips the enabled state, then beeps for the new state; enabling plays
                // EnableInputMethodService. Returning true cancels the hot key event.
                _hotKeyActions.add(new HotKeyAction(_switchHotKey, new IFunction<Boolean>()
                {
                    @Override
                    public Boolean invoke()
                    {
                        setIsEnabled(!_isEnabled);

                        beepService.Beep(_isEnabled
                                             ? BeepSounds.EnableInputMethodService
                                             : BeepSounds.DisableInputMethodService);

                        return true;
                    }
                }));
            }

            _deleteWordHotKey = standardHotKeysFactory.CreateDeleteWordHotKey();
            if (_deleteWordHotKey != null)
            {
                // Deletes the current word in the processor and sends the resulting output at
                // once.
                _hotKeyActions.add(new HotKeyAction(_deleteWordHotKey, new IFunction<Boolean>()
                {
                    @Override
                    public Boolean invoke()
                    {
                        _inputProcessor.DeleteWord();

                        InputMethodService.this.ProcessInputProcessorOutput();

                        return true;
                    }
                }));
            }

            _undoHotKey = standardHotKeysFactory.CreateUndoHotKey();
            if (_undoHotKey != null)
            {
                // Undo also refreshes suggestions, because the text being typed has changed.
                _hotKeyActions.add(new HotKeyAction(this._undoHotKey, new IFunction<Boolean>()
                {
                    @Override
                    public Boolean invoke()
                    {
                        _inputProcessor.Undo();

                        InputMethodService.this.ProcessInputProcessorOutput();
                        InputMethodService.this.ShowSuggestion();

                        return true;
                    }
                }));
            }

            _clearStateHotKey = standardHotKeysFactory.CreateClearStateHotKey();
            if (_clearStateHotKey != null)
            {
                // Returns false, so the hot key event is left uncancelled even though state was
                // cleared.
                _hotKeyActions.add(new HotKeyAction(this._clearStateHotKey, new IFunction<Boolean>()
                {
                    @Override
                    public Boolean invoke()
                    {
                        Clear();

                        return false;
                    }
                }));
            }

            // Registers every key built above; keys added later go through AddHotKeyAction.
            for (HotKeyAction hka : this._hotKeyActions)
            {
                _systemInputService.RegisterHotKeys(hka.getHotKey());
            }

            this._systemInputService.getKeyDownEvent().addListener(new IEventHandler<KeyEventArgs>()
                {
                    @Override
                    public void invoke(Object sender, KeyEventArgs e)
                    {
                        InputMethodService.this.SystemInputService_KeyDown(sender, e);
                    }
                }
            );
            this._systemInputService.getMouseDownEvent().addListener(new IEventHandler<MouseEventArgs>()
                {
                    @Override
                    public void invoke(Object sender, MouseEventArgs e)
                    {
                        InputMethodService.this.SystemInputService_MouseDown(sender, e);
                    }
                }
            );
            this._systemInputService.getHotKeysPressedEvent().addListener(new IEventHandler<HotKeysPressedEventArgs>()
                {
                    @Override
                    public void invoke(Object sender, HotKeysPressedEventArgs e)
                    {
                        InputMethodService.this.SystemInputService_HotKeysPressed(sender, e);
                    }
                }
            );
            // Any input context change drops the word in progress and empties the suggestions.
            this._systemInputService.getInputContextChangedEvent().addListener(new IEventHandler<EventArgs>()
                {
                    @Override
                    public void invoke(Object sender, EventArgs e)
                    {
                        InputMethodService.this.Clear();
                    }
                }
            );

            this._systemInputService.Start();

            if (suggestionService.getIsNull() == false)
            {
                this._suggestionService = suggestionService;
                this._suggestionService.getSuggestionSelectedEvent().addListener(
                    new IEventHandler<SuggestionSelectedArgs>()
                    {
                        @Override
                        public void invoke(Object sender, SuggestionSelectedArgs e)
                        {
                            InputMethodService.this.SuggestionService_SuggestionSelected(sender, e);
                        }
                    }
                );
            }
        }
    }

    /**
     * Expands the matched filter into the chosen result and sends that edit. It then shows
     * suggestions again for the processor's new filters.
     */
    private void SuggestionService_SuggestionSelected(Object sender, SuggestionSelectedArgs e)
    {
        _inputProcessor.Expand(e.getFilter(), e.getResult());

        this.ProcessInputProcessorOutput();
        this.ShowSuggestion();
    }

    /**
     * Shows suggestions only when the service is enabled, a suggestion service exists and
     * suggestions are turned on. The filters come from the processor's current state.
     */
    private void ShowSuggestion()
    {
        if (this._isEnabled && this._suggestionService != null && this._suggestionService.getIsSuggestionEnabled())
        {
            _suggestionService.ShowSuggestion(_inputProcessor.GetSuggestionFilters());
        }
    }

    /**
     * Runs every action whose key is among those pressed, not just the first. Any action that
     * returns true cancels the event, and a later false never undoes that. For example, if the
     * switch and clear-state keys are pressed together, the event ends cancelled.
     */
    private void SystemInputService_HotKeysPressed(Object sender, HotKeysPressedEventArgs e)
    {
        IHotKey[] hotKeys = e.getHotKeys();

        for (HotKeyAction hotKeyAction : _hotKeyActions)
        {
            if (Utils.contains(hotKeys, hotKeyAction.getHotKey()))
            {
                if (hotKeyAction.getAction().invoke())
                {
                    e.setCancel(true);
                }
            }
        }
    }

    /**
     * The popup sees the click first. If it cancels the click, typing state is kept; any other
     * click clears the processor and the suggestions.
     */
    private void SystemInputService_MouseDown(Object sender, MouseEventArgs e)
    {
        if (_suggestionService != null)
        {
            _suggestionService.ProcessMouseDown(e);
        }

        if (!e.getCancel())
        {
            Clear();
        }
    }

    /**
     * Modifier keys are skipped. When enabled, the popup may consume the key. Then, if the service
     * is enabled or either macro flag is on, the key is classified and Cancel is set from the
     * processor's result. Pending output is sent and suggestions are refreshed. When disabled with
     * both macro flags off, nothing is processed.
     */
    private void SystemInputService_KeyDown(Object sender, KeyEventArgs e)
    {
        Key key = e.getKey();
        int keyCode = key.getKeyCode();
        char keyChar = key.getKeyChar();

        // Only process non-modifier key. To process a hotkey, a non-modifier is used with modifiers.
        // E.g. Alt + C

        if (!key.getIsModifierKey())
        {
            if (this._isEnabled && this._suggestionService != null)
            {
                // Pass the key event to the suggestion service first
                // for possible actions like navigating suggestion.
                // If e is handled, return
                // Otherwise, continue with normal action

                this._suggestionService.ProcessKeyDown(e);

                if (e.getCancel())
                {
                    return;
                }
            }

            // Process text typing

            if (this._isEnabled
                || this._isMacroEnabledWhenDisabled
                || this._inputProcessor.GetIs2SpaceToDotMacroEnabled())
            {
                // Delete clears the word in progress instead of editing it.
                if (keyCode == _keyCodes.Delete)
                {
                    Clear();
                }
                else if (keyCode == _keyCodes.Back)
                {
                    // Cancel comes from the processor; ProcessBackspaceKey adjusts the output
                    // around the backspace the OS performs.
                    e.setCancel(this.ProcessBackspaceKey());
                }
                else if (keyCode == _keyCodes.Space)
                {
                    // Space ends the word with ' ' as its terminator; a true result cancels the
                    // key event.
                    e.setCancel(this._inputProcessor.EndWord(' '));
                }
                else if (CollectionExtension.IsIn(keyCode,
                    new Integer[]{_keyCodes.Enter, _keyCodes.Tab, _keyCodes.Escape}))
                {
                    // Enter, Tab and Escape end the word with no terminator and clear state unless
                    // the processor claims the key.
                    e.setCancel(this.ProcessWordCompletionKey());
                }
                else // Other key with char 
                {
                    // A non-zero char is typed. When disabled, this point is reached only through
                    // a macro flag, so OnCharNoVNProcessing is used.
                    if (key.getKeyChar() != '\0')
                    {
                        if (this._isEnabled)
                        {
                            e.setCancel(this._inputProcessor.OnChar(keyChar, key.getIsNumpadKey()));
                        }
                        else
                        {
                            e.setCancel(this._inputProcessor.OnCharNoVNProcessing(keyChar, key.getIsNumpadKey()));
                        }
                    }
                    else // Other key without char
                    {
                        // Keys that produce no character clear the word in progress.
                        Clear();
                    }
                }

                // Runs after every branch, Clear included, so pending output is sent and
                // suggestions follow the new state.
                this.ProcessInputProcessorOutput();
                this.ShowSuggestion();
            }
        }
    }

    /**
     * EndWord with '\0' ends the word without adding a character. If the processor does not claim
     * the key, the word is finished, and clearing lets the next word start fresh.
     */
    private boolean ProcessWordCompletionKey()
    {
        boolean cancel = this._inputProcessor.EndWord('\0');

        if (!cancel)
        {
            // Clear when cancel is fail mean input has been completed

            this.Clear();
        }

        return cancel;
    }

    /**
     * Passes null filters to the popup rather than calling HideSuggestion, and does so even when
     * disabled or when suggestions are off.
     */
    private void Clear()
    {
        this._inputProcessor.Clear();

        if (this._suggestionService != null)
        {
            this._suggestionService.ShowSuggestion(null);
        }
    }

    /**
     * Applies only when the processor leaves the key uncancelled but has produced output, so the
     * OS backspace erases one character itself. With a code map, the encoded length is measured
     * and the extra backspaces are sent now. For example, if the encoded backspace text is 3
     * characters long, 2 are sent here and the key itself erases the third.
     */
    private boolean ProcessBackspaceKey()
    {
        boolean cancel = this._inputProcessor.Backspace();

        if (!cancel && this._inputProcessor.getOutput().HasData())
        {
            if (this._codeMap == null)
            {
                // Exactly one character to erase matches the uncancelled key, so nothing is sent.
                if (this._inputProcessor.getOutput().Backspace != null
                    && this._inputProcessor.getOutput().Backspace.length() == 1)
                {
                    // Reset the output so that OS handle the backspace key

                    this._inputProcessor.getOutput().Reset();
                }
            }
            else
            {
                // The OS handles one backspace; send the remaining ones

                int length = CodeMapUtils.GetLengthAfterEncoded(
                    this._codeMap,
                    this._inputProcessor.getOutput().Backspace);

                // A length of 1 or less needs no extra keys.
                if (length > 1)
                {
                    this._systemInputService.Send(length - 1, null, 0);
                }

                // Resetting here keeps ProcessInputProcessorOutput from sending these backspaces a
                // second time.
                this._inputProcessor.getOutput().Reset();
            }
        }

        return cancel;
    }

    /**
     * Sends pending output once and resets it, so a second call in a row sends nothing. Empty
     * output sends nothing.
     */
    public final void ProcessInputProcessorOutput()
    {
        InputProcessorOutput output = this._inputProcessor.getOutput();

        if (output.HasData())
        {
            Tuple2<Integer, String> encodedOutput = this.EncodeInputProcessorOutput(output);

            this._systemInputService.Send(
                encodedOutput.First,
                encodedOutput.Second,
                output.LeftKeyCount);

            this._inputProcessor.getOutput().Reset();
        }
    }

    /**
     * With no code map the backspace count is the raw character count: Backspace "abc" with
     * SendString "x" gives (3, "x"). With a code map the count is the encoded length, because one
     * character may encode to several, and the send string is encoded. A null field gives 0 or a
     * null string.
     */
    private Tuple2<Integer, String> EncodeInputProcessorOutput(InputProcessorOutput output)
    {
        int backspaceCount;
        String sendString;

        backspaceCount = output.Backspace == null ? 0 : output.Backspace.length();
        sendString = output.SendString;

        if (this._codeMap != null)
        {
            if (output.Backspace != null)
            {
                backspaceCount = CodeMapUtils.GetLengthAfterEncoded(this._codeMap, output.Backspace);
            }

            if (output.SendString != null)
            {
                sendString = CodeMapUtils.Encode(this._codeMap, output.SendString);
            }
        }

        return new Tuple2<Integer, String>(backspaceCount, sendString);
    }
}
