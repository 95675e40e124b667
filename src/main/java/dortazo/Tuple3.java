/*
 * Holds three public values; all stay reassignable after construction.
 */
package dortazo;

public class Tuple3<T1, T2, T3> {
	public T1 First;
	public T2 Second;
	public T3 Third;
	
	public Tuple3(T1 first, T2 second, T3 third) {
		this.First = first;
		this.Second = second;
		this.Third = third;
	}
}
