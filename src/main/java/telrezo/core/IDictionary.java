package telrezo.core;

/**
 * Đối tượng từ điển
 */
public interface IDictionary {

    /**
     * Xác nhận xem từ điển có chứa từ cần tìm không
     *
     * @param s Từ cần tìm
     * @return Có chứa
     */
    boolean Contains(String s);
}
