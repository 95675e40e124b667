/*
 * Callback that takes one TArg1 argument and returns a TResult.
 */
package dortazo;

public interface IFunction1<TResult, TArg1> {
	TResult invoke(TArg1 arg1);
}
