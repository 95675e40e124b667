/*
 * Reports a chosen suggestion as the filter text it matched and the result text.
 * InputMethodService passes both to InputProcessor.Expand, then sends the output and refreshes
 * suggestions.
 */
package telrezo.platform;

import dortazo.EventArgs;

public class SuggestionSelectedArgs extends EventArgs
{
    private String filter;
    public final String getFilter()
    {
        return filter;
    }
    private void setFilter(String value)
    {
        filter = value;
    }

    private String result;
    public final String getResult()
    {
        return result;
    }
    private void setResult(String value)
    {
        result = value;
    }

    public SuggestionSelectedArgs(String filter, String result)
    {
        this.setFilter(filter);
        this.setResult(result);
    }
}
