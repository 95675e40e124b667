/*
 * Holds one public value; it stays reassignable after construction.
 */
package dortazo;

public class Tuple1<T1> {
	public T1 First;
	
	public Tuple1(T1 first) {
		this.First = first;
	}
}
