/*
 * Collects one step of output: text to erase, text to send, and left-arrow presses. Reset returns
 * all three to their empty values, and HasData reports whether any is set.
 */
package telrezo.core;

/**
 * Kết quả xử lí đầu ra
 */
public class InputProcessorOutput {

    /**
     * Các kí tự cần nhấn Backspace, null nếu không có
     */
    public String Backspace;
    /**
     * Các kí tự đang gửi cho ứng dụng, null nếu không có
     */
    public String SendString;
    /**
     * Số lần nhấn mũi tên sang trái, 0 nếu không có
     */
    public int LeftKeyCount;

    /**
     * Đặt lại hàng đợi đầu ra
     */
    public final void Reset() {
        Backspace = null;
        SendString = null;
        LeftKeyCount = 0;
    }

    /**
     * Kiểm tra hàng đợi đầu ra có dữ liệu không
     */
    public final boolean HasData() {
        // Only null counts as absent, so an empty Backspace or SendString still counts as data.
        return Backspace != null || SendString != null || LeftKeyCount > 0;
    }
}
