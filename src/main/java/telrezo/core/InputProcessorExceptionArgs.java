/*
 * Pairs a runtime exception with optional extra text, and toString puts that text in front of the
 * exception when present.
 */
package telrezo.core;

import dortazo.DotNetToJavaStringHelper;

public final class InputProcessorExceptionArgs {

    public RuntimeException Ex;
    public String TuTVInfo;

    public InputProcessorExceptionArgs(RuntimeException Ex, String TuTVInfo) {
        this.Ex = Ex;
        this.TuTVInfo = TuTVInfo;
    }

    @Override
    public String toString() {
        // Null or empty TuTVInfo leaves only the exception text.
        return DotNetToJavaStringHelper.isNullOrEmpty(TuTVInfo) ? Ex.toString() : TuTVInfo + Ex.toString();
    }
}
