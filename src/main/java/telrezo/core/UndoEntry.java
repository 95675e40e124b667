/*
 * Holds two strings set at construction in public mutable fields.
 */
package telrezo.core;

public class UndoEntry {
    public String ThayThe;
    public String KetQua;

    public UndoEntry(String thayThe, String ketQua) {
        ThayThe = thayThe;
        KetQua = ketQua;
    }
}
