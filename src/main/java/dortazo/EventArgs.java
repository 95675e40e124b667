/*
 * Base event argument; the shared empty instance serves events with no data.
 */
package dortazo;

public class EventArgs {
	public final static EventArgs empty = new EventArgs();
}
