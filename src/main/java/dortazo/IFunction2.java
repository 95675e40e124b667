/*
 * Callback that takes a TArg1 and a TArg2 and returns a TResult.
 */
package dortazo;

public interface IFunction2<TResult, TArg1, TArg2> {
	TResult invoke(TArg1 arg1, TArg2 arg2);
}
