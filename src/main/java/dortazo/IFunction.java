/*
 * Callback that takes no arguments and returns a TResult.
 */
package dortazo;

public interface IFunction<TResult> {
	TResult invoke();
}
