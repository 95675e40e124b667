/*
 * Supplies the raw word arrays that the dictionary manager loads.
 */
package telrezo.core;

public interface ICompoundWordDictionaryProvider {

    char[][] getStrings();
}
