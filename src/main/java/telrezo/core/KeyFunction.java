/*
 * Holds either a basic key function code or a string value, with useStringValue choosing which one
 * GetValue returns.
 */
package telrezo.core;

import dortazo.DotNetToJavaStringHelper;

public final class KeyFunction {
    public int basicKeyFunction;
    public boolean useStringValue;
    public String stringValue;

    public KeyFunction() {
        basicKeyFunction = BasicKeyFunction.Thoat;
    }

    public KeyFunction(int basicKeyFunction) {
        this.basicKeyFunction = basicKeyFunction;
    }

    public KeyFunction(String stringValue) {
        if (DotNetToJavaStringHelper.isNullOrEmpty(stringValue)) {
            throw new IllegalArgumentException("stringValue is null or empty");
        }
        this.stringValue = stringValue;
        useStringValue = true;
    }

    public Object GetValue() {
        // Returns a String or a boxed Integer, so callers must check the type.
        return useStringValue ? stringValue : basicKeyFunction;
    }
}
