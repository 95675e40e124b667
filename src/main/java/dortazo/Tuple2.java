/*
 * Holds a pair of public values; both stay reassignable after construction.
 */
package dortazo;

public class Tuple2<T1, T2> {
	public T1 First;
	public T2 Second;
	
	public Tuple2(T1 first, T2 second) {
		this.First = first;
		this.Second = second;
	}
}
