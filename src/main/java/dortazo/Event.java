/*
 * Keeps handlers in a list and, on raise, calls each in order of adding with the same sender and
 * argument.
 */
package dortazo;

public class Event<TEventArgs> {
	private java.util.ArrayList<IEventHandler<TEventArgs>> listeners = new java.util.ArrayList<IEventHandler<TEventArgs>>();
	
	public void addListener(IEventHandler<TEventArgs> listener) {
		listeners.add(listener);
	}

	public void removeListener(IEventHandler<TEventArgs> listener) {
		// A handler added twice runs twice, and this removes only its first entry.
		listeners.remove(listener);
	}
	
	public void raise(Object sender, TEventArgs e) {
		for (IEventHandler<TEventArgs> listener : listeners)
			listener.invoke(sender, e);
	}
}
