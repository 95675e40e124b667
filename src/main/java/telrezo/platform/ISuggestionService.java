/*
 * Suggestion popup that InputMethodService drives: key and mouse presses reach it first so it can
 * cancel them, filters go to ShowSuggestion, and a chosen entry comes back through the selected
 * event. When getIsNull is true the service is ignored.
 */
package telrezo.platform;

import dortazo.Event;

public interface ISuggestionService
{
    boolean getIsNull();
    
    boolean getIsSuggestionEnabled();
    
    void setIsSuggestionEnabled(boolean value);
    
    boolean getIsSuggestionSuspended();
    
    void setIsSuggestionSuspended(boolean value);
    
    Event<SuggestionSelectedArgs> getSuggestionSelectedEvent();
    
    void SaveSuggestionSettings();
    
    void ProcessKeyDown(KeyEventArgs e);
    
    void ProcessMouseDown(MouseEventArgs e);
    
    void ShowSuggestion(String[] filters);
    
    void HideSuggestion();
}
