/*
 * Builds the standard hot keys; InputMethodService skips any that come back null, which leaves
 * that action unbound.
 */
package telrezo.platform;

public interface IStandardHotKeysFactory
{
    IHotKey CreateSwitchHotKey();
    IHotKey CreateDeleteWordHotKey();
    IHotKey CreateUndoHotKey();
    IHotKey CreateClearStateHotKey();
    IHotKey CreateConvertCodeMapHotKey();
    IHotKey CreateAcceptSuggestionHotKey();
}
