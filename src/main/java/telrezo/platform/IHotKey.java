/*
 * Declares an equals overload taking IHotKey, which is separate from equals(Object).
 */
package telrezo.platform;

public interface IHotKey
{
    boolean equals(IHotKey hotKey);
}
