/*
 * Callback that Event.raise calls with the sender and the event argument.
 */
package dortazo;

public interface IEventHandler<TEventArgs> {
	public abstract void invoke(Object sender, TEventArgs args);
}
