/*
 * Connects word suggestion to keyboard and mouse input. It owns a SuggestionProcessor built over
 * the given dictionary, pushes the filtered keyword texts to the view model, and raises the
 * selected event when an item is accepted. Enabling loads the compound word dictionary, restores
 * the used keywords, creates the view and subscribes to item picks; disabling saves the used
 * keywords and undoes those steps. Every way of accepting an item (the hotkey, F-keys or a pick in
 * the view) ends in DoSuggestion(int), which maps the result back to the filter that produced it.
 * Suspension stops ShowSuggestion and hotkey acceptance and hides the view without destroying it.
 */
package telrezo.platform;

import extension.GenericExtension;

import telrezo.core.CompoundWordDictionaryManager;
import telrezo.core.IDictionary;
import telrezo.core.SuggestionProcessor;

import dortazo.Event;
import dortazo.IEventHandler;
import dortazo.Utils;

public final class SuggestionService implements ISuggestionService
{
	public boolean getIsNull()
	{
		return false;
	}

	/**
	 * True only after a successful enable; the input handlers, ShowSuggestion, HideSuggestion and
	 * SaveSuggestionSettings do nothing while it is false.
	 */
	private boolean _isSuggestionEnabled;

	/**
	 * A pause separate from enabling; every call to setIsSuggestionEnabled resets it to false,
	 * even when the value does not change.
	 */
	private boolean _isSuggestionSuspended;
	/**
	 * When false, Up and Down keys are left to pass through instead of moving the selection.
	 */
	private boolean _handleUpDownKey;
	private CompoundWordDictionaryManager _compoundWordDictionaryManager;
	private ISuggestionViewModel _suggestionViewModel;
	private SuggestionProcessor _suggestionProcessor;
	private ISystemInputService _systemInputService;
	private KeyCodes _keyCodes;
	private IUsedKeywordsSerializer _usedKeywordsSerializer;
	private IHotKey _acceptSuggestionHotKey;
	private final IEventHandler<SuggestionItemSelectedEventArgs> _itemSelectedHandler = new IEventHandler<SuggestionItemSelectedEventArgs>() { @Override
	public void invoke(Object sender, SuggestionItemSelectedEventArgs e) {
			SuggestionView_ItemSelected(sender, e);
		} };

	public SuggestionProcessor getSuggestionProcessor()
	{
		return _suggestionProcessor;
	}

	public ISuggestionViewModel getSuggestionViewModel()
	{
		return _suggestionViewModel;
	}

	public boolean getIsSuggestionEnabled()
	{
		return _isSuggestionEnabled;
	}

	/**
	 * Enabling succeeds only if Init reports a dictionary; otherwise the flag stays false and no
	 * view or listener is set up.
	 */
	public void setIsSuggestionEnabled(boolean value)
	{
		_isSuggestionSuspended = false;

		if (_isSuggestionEnabled != value)
		{
			if (value)
			{
				boolean hasDictionary = _compoundWordDictionaryManager.Init();

				if (hasDictionary)
				{
					try
					{
						_suggestionProcessor.SetTuDien(_compoundWordDictionaryManager.getDictionary());
					}
					catch (OutOfMemoryError e)
					{
						// Leaves before any view or listener exists and with the flag still false,
						// so a later call can try again.
						return;
					}

					// Fills the processor's used-keyword map in place from disk before any
					// suggestion is shown.
					_usedKeywordsSerializer.Deserialize(_suggestionProcessor.getUsedKeywords());
					_suggestionViewModel.CreateView();

					// Disabling removes this listener again, so each pick is handled once.
					_suggestionViewModel.getItemSelectedEvent().addListener(_itemSelectedHandler);

					_compoundWordDictionaryManager.Register(this);
					_isSuggestionEnabled = true;
				}
			}
			else
			{
				// Must run while the flag is still true, because SaveSuggestionSettings does
				// nothing once disabled.
				SaveSuggestionSettings();

				_suggestionViewModel.DestroyView();
				_suggestionViewModel.getItemSelectedEvent().removeListener(_itemSelectedHandler);
				_compoundWordDictionaryManager.Unregister(this);
				_isSuggestionEnabled = false;
			}
		}
	}

	public boolean getIsSuggestionSuspended()
	{
		return _isSuggestionSuspended;
	}

	public void setIsSuggestionSuspended(boolean value)
	{
		if (_isSuggestionSuspended != value)
		{
			_isSuggestionSuspended = value;

			// Items are cleared before hiding so that no stale results stay in the view while
			// suspended.
			if (_isSuggestionEnabled && _suggestionViewModel.getIsVisible())
			{
				_suggestionViewModel.SetItems(null);
				_suggestionViewModel.Hide();
			}
		}
	}

	public boolean getHandleUpDownKey()
	{
		return _handleUpDownKey;
	}

	public void setHandleUpDownKey(boolean value)
	{
		_handleUpDownKey = value;
	}

	public IHotKey getAcceptSuggestionHotKey()
	{
		return _acceptSuggestionHotKey;
	}

	public SuggestionService(CompoundWordDictionaryManager compoundWordDictionaryManager, IDictionary dictionary, ISystemInputService systemInputService, ISuggestionViewModel suggestionViewModel, IUsedKeywordsSerializer usedKeywordsSerializer, IStandardHotKeysFactory standardHotKeysFactory)
	{
		_compoundWordDictionaryManager = compoundWordDictionaryManager;
		_suggestionViewModel = suggestionViewModel;
		_suggestionProcessor = new SuggestionProcessor(dictionary);
		// 24 matches F1 to F12 plus Shift+F1 to Shift+F12; PageUp and PageDown are handled only
		// when this limit is not 12.
		_suggestionProcessor.setMaxNumberOfResults(24);
		_systemInputService = systemInputService;
		_keyCodes = systemInputService.GetKeyCodes();
		_usedKeywordsSerializer = usedKeywordsSerializer;

		// Registered once for the lifetime of the service; the handler checks the enabled flag
		// itself.
		_systemInputService.getMouseWheelEvent().addListener(new IEventHandler<MouseEventArgs>() { @Override
		public void invoke(Object sender, MouseEventArgs e) {
				SystemInputService_MouseWheel(sender, e);
			} } );

		_acceptSuggestionHotKey = standardHotKeysFactory.CreateAcceptSuggestionHotKey();

		// A null hotkey from the factory means no accept key is registered or listened for.
		if (_acceptSuggestionHotKey != null)
		{
			_systemInputService.RegisterHotKeys(_acceptSuggestionHotKey);
			_systemInputService.getHotKeysPressedEvent().addListener(new IEventHandler<HotKeysPressedEventArgs>() { @Override
			public void invoke(Object sender, HotKeysPressedEventArgs e) {
					SystemInputService_HotKeysPressed(sender, e);
				} } );
		}
	}

	private void SystemInputService_HotKeysPressed(Object sender, HotKeysPressedEventArgs e)
	{
		// The key is cancelled only when DoSuggestion reports that a suggestion was accepted;
		// otherwise it passes on.
		if (Utils.contains(e.getHotKeys(), _acceptSuggestionHotKey))
		{
			// Vào đây là đúng rồi, phải hủy messages để không đưa vào IME
			e.setCancel(DoSuggestion());
		}
	}

	private void SystemInputService_MouseWheel(Object sender, MouseEventArgs e)
	{
		if (_isSuggestionEnabled && _suggestionViewModel.getIsVisible() && _suggestionViewModel.IsInBound(e.getX(), e.getY()))
		{
			// A positive delta scrolls up; zero or a negative delta scrolls down.
			if (e.getWheelDelta() > 0)
			{
				_suggestionViewModel.ScrollUp();
			}
			else
			{
				_suggestionViewModel.ScrollDown();
			}
		}
	}

	public void HideSuggestion()
	{
		if (_isSuggestionEnabled && _suggestionViewModel.getIsVisible())
		{
			_suggestionViewModel.Hide();
		}
	}

	/**
	 * Acts only while the view is visible; any key it handles is cancelled so it is not passed on.
	 */
	public void ProcessKeyDown(KeyEventArgs e)
	{
		if (_isSuggestionEnabled)
		{
			if (_suggestionViewModel.getIsVisible())
			{
				int keyCode = e.getKey().getKeyCode();
				if (keyCode == _keyCodes.Down)
				{
					if (_handleUpDownKey)
					{
						_suggestionViewModel.SelectNextItem();
						e.setCancel(true);
					}
				}
				else if (keyCode == _keyCodes.Up)
				{
					if (_handleUpDownKey)
					{
						_suggestionViewModel.SelectPreviousItem();
						e.setCancel(true);
					}
				}
				else if (keyCode == _keyCodes.PageUp)
				{
					// With a limit of 12 all results fit the F1 to F12 keys, so the paging keys
					// pass through.
					if (_suggestionProcessor.getMaxNumberOfResults() != 12)
					{
						_suggestionViewModel.SelectPreviousPage();
						e.setCancel(true);
					}
				}
				else if (keyCode == _keyCodes.PageDown)
				{
					if (_suggestionProcessor.getMaxNumberOfResults() != 12)
					{
						_suggestionViewModel.SelectNextPage();
						e.setCancel(true);
					}
				}
				else if (GenericExtension.IsBetweenNonGeneric(keyCode, _keyCodes.F1, _keyCodes.F12))
				{
					// F1..F12 pick items 0..11, with Shift items 12..23
					int index = keyCode - _keyCodes.F1;
					// For example, F3 gives 2 and Shift+F3 gives 2 + 12 = 14.
					if (_systemInputService.getIsShiftKeyDown())
					{
						index += 12;
					}
					// The key position is mapped through GetItemIndex and then checked against the
					// result count, so a key beyond the list is not cancelled.
					if (_suggestionProcessor.getResults().length > _suggestionViewModel.GetItemIndex(index))
					{
						DoSuggestion(_suggestionViewModel.GetItemIndex(index));
						e.setCancel(true);
					}
				}
			}
		}
	}

	public void SaveSuggestionSettings()
	{
		if (_isSuggestionEnabled)
		{
			_usedKeywordsSerializer.Serialize(_suggestionProcessor.getUsedKeywords());
		}
	}

	/**
	 * Filters are stored first so DoSuggestion can map results back to them; null filters or no
	 * results set an empty list rather than hiding the view.
	 */
	public void ShowSuggestion(String[] filters)
	{
		if (_isSuggestionEnabled && !_isSuggestionSuspended)
		{
			_suggestionProcessor.setFilters(filters);

			if (filters != null)
			{
				_suggestionProcessor.Filter();

				int[] results = _suggestionProcessor.getResults();
				if (results != null)
				{
					if (results.length > 0)
					{
						// Results are keyword ids; each one is turned into its text in the same
						// order.
						String[] suggestionResult = new String[results.length];

						for (int i = 0; i < suggestionResult.length; i++)
						{
							suggestionResult[i] = _suggestionProcessor.GetKeywordText(results[i]);
						}

						_suggestionViewModel.SetItems(suggestionResult);
						return;
					}
				}
				_suggestionViewModel.SetItems(new String[0]);
			}
			else
			{
				_suggestionViewModel.SetItems(new String[0]);
			}
		}
	}

	/**
	 * Accepts the view's current selection and returns whether anything was accepted; a negative
	 * selected index means nothing is selected.
	 */
	private boolean DoSuggestion()
	{
		boolean handled = false;

		if (_isSuggestionEnabled && !_isSuggestionSuspended && _suggestionViewModel.getIsVisible())
		{
			int index = _suggestionViewModel.GetSelectedItemIndex();
			if (index >= 0)
			{
				DoSuggestion(index);
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * index is a position in getResults(); GetFilterIndex gives the filter that produced it, and a
	 * negative or out-of-range filter index drops the pick.
	 */
	private void DoSuggestion(int index)
	{
		int filterIndex = _suggestionProcessor.GetFilterIndex(index);

		if (filterIndex >= 0)
		{
			String[] filters = _suggestionProcessor.getFilters();
			if (filters != null)
			{
				if (filters.length > filterIndex)
				{
					String filter = filters[filterIndex];
					String result = _suggestionProcessor.GetKeywordText(_suggestionProcessor.getResults()[index]);
					// Only picks after the first result are recorded as last used, so choosing the
					// top item leaves the usage map unchanged.
					if (index > 0)
					{
						// The filter is lowercased, so usage is keyed case-insensitively.
						_suggestionProcessor.AddLastUsedKeyword(filter.toLowerCase(), _suggestionProcessor.getResults()[index]);
					}

					// Listeners receive the typed filter and the keyword text that replaces it.
					suggestionSelectedEvent.raise(this, new SuggestionSelectedArgs(filter, result));
				}
			}
		}
	}

	private void SuggestionView_ItemSelected(Object sender, SuggestionItemSelectedEventArgs e)
	{
		DoSuggestion(e.getIndex());
	}

	public void ProcessMouseDown(MouseEventArgs e)
	{
		// Clicks inside the visible view are cancelled so they are not passed on; the choice of
		// item arrives through the view's item-selected event.
		if (_isSuggestionEnabled && _suggestionViewModel.getIsVisible() && _suggestionViewModel.IsInBound(e.getX(), e.getY()))
		{
			e.setCancel(true);
		}
	}

	private final Event<SuggestionSelectedArgs> suggestionSelectedEvent = new Event<SuggestionSelectedArgs>();
	public Event<SuggestionSelectedArgs> getSuggestionSelectedEvent()
	{
		return suggestionSelectedEvent;
	}

}
