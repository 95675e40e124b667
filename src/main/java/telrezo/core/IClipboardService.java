/*
 * Supplies the current text of the clipboard.
 */
package telrezo.core;

public interface IClipboardService {

    /**
     * Nhận dữ liệu văn bản từ Clipboard
     */
    String ClipboardGetText();
}
