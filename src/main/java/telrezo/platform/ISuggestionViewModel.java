/*
 * Suggestion list view that holds items and a selected index, which moves by item, by page or by
 * scrolling. It maps a scroll bar y position to an item index and tests whether a point is inside
 * the view; CreateView and DestroyView set up and tear down the view.
 */
package telrezo.platform;

import dortazo.Event;

public interface ISuggestionViewModel
{
    boolean getIsVisible();
    
    Event<SuggestionItemSelectedEventArgs> getItemSelectedEvent();

    int GetItemIndex(int scrollBarYPosition);

    void CreateView();
    
    void DestroyView();
    
    boolean IsInBound(int x, int y);
    
    void Show();
    
    void Hide();

    void SetItems(String[] items);

    void SelectPreviousItem();

    void SelectNextItem();

    void SelectPreviousPage();

    void SelectNextPage();

    void ScrollUp();

    void ScrollDown();

    int GetSelectedItemIndex();
}
