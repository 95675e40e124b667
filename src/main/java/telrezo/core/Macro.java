/*
 * Holds a shortcut: the text typed, its lowercase form, and what replaces it. The lowercase form
 * is computed once in the constructor, and clone builds a new instance from the same two strings.
 */
package telrezo.core;

import dortazo.DotNetToJavaStringHelper;

/**
 * Macro gỗ tắt
 */
public class Macro
{

    /**
     * Từ ở dạng bình thường
     */
    public final String replace;
    /**
     * Từ ở dạng chữ thường
     */
    public final String replaceLower;
    /**
     * Nội dung thay thế
     */
    public final String by;

    public Macro(String replace, String by)
    {
        this.replace = replace;
        // replace must be non-null here, since toLowerCase is called on it.
        this.replaceLower = replace.toLowerCase();
        this.by = by;
    }

    /**
     * Kiểm tra gỏ tắt có hợp lệ không
     */
    public final boolean IsValid()
    {
        // Valid only when both the shortcut and its replacement are non-empty.
        return !(DotNetToJavaStringHelper.isNullOrEmpty(replace) || DotNetToJavaStringHelper.isNullOrEmpty(by));
    }

    @Override
    public final Macro clone()
    {
        return new Macro(replace, by);
    }
}
