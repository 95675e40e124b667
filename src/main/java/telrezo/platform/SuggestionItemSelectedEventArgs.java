/*
 * Carries the index of the suggestion list item that was selected.
 */
package telrezo.platform;

import dortazo.EventArgs;

public final class SuggestionItemSelectedEventArgs extends EventArgs
{
    private int _index;

    public SuggestionItemSelectedEventArgs(int index)
    {
        _index = index;
    }

    public int getIndex()
    {
        return _index;
    }
}
