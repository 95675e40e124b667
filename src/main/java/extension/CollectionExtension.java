/*
 * Static helpers for iterables, lists and arrays: membership and counting tests, copying slices
 * into new arrays, moving and removing elements, and comparing sequences element by element or by
 * common prefix. Every array result is allocated as an Object[] and returned cast to T[]. Search
 * and comparison helpers use equals on the elements they walk, so those elements must be non-null.
 * Nothing here keeps state between calls.
 */
package extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dortazo.Utils;

/**
 * Phương thức mở rộng từ dạng Collection
 */
public final class CollectionExtension {

    /**
     * Kiểm tra câu kiểm tra có nằm trong COLLECTION hay không
     *
     * @param collection Collection để xét
     * @param value      Câu xét
     */
    public static boolean ContainsIngoreCase(Iterable<String> collection, String value) {
        // Stops at the first element equal to value under compareToIgnoreCase, so "ABC" matches
        // "abc"; an empty collection gives false.
        for (String s : collection) {
            if (s.compareToIgnoreCase(value) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sao chép phần tử của CẤU TRÚC DỮ LIỆU vào một mảng
     *
     * @param list  Cấu trúc dữ liệu tham khảo
     * @param index Vị trí thứ bao nhiêu trong cấu trúc dữ liệu mà ta xét. Index đếm từ 0
     */
    public static <T> T[] CopyToArray(ArrayList<T> list, int index) {
        // Copies from index through the end, so index equal to size gives an empty array, and
        // index above size makes the length negative and throws.
        Object[] result = new Object[list.size() - index];

        int i;
        for (i = index; i < list.size(); i++) {
            result[i - index] = list.get(i);
        }
        return (T[]) result;
    }

    /**
     * Sao chép phần tử của CẤU TRÚC DỮ LIỆU vào một mảng
     *
     * @param list   Cấu trúc dữ liệu tham khảo
     * @param index  Vị trí thứ bao nhiêu trong cấu trúc dữ liệu mà ta xét. Index đếm từ 0
     * @param length Số lượng phần tử cần xét
     */
    public static <T> T[] CopyToArray(ArrayList<T> list, int index, int length) {
        Object[] result = new Object[length];

        // Reads list positions index to index+length-1; with {a,b,c,d}, index 1 and length 2 this
        // yields {b,c}.
        for (int i = 0; i < length; i++) {
            result[i] = list.get(i + index);
        }
        return (T[]) result;
    }

    /**
     * Sao chép phần tử của CẤU TRÚC DỮ LIỆU vào một mảng (xét đến phần tử tính từ sau lên trước từ cuối)
     * <p>
     * Ví dụ: CopyToArrayFromLast({1, 2, 3, 4}, 3) => {2, 3, 4}
     *
     * @param list   Cấu trúc dữ liệu tham khảo
     * @param length Số lượng phần tử cần xét
     */
    public static <T> T[] CopyToArrayFromLast(ArrayList<T> list, int length) {
        // Starting position is size minus length, so list {1,2,3,4} with length 3 starts at 1 and
        // returns {2,3,4}.
        return CopyToArray(list, list.size() - length);
    }

    public static <T> T[] CopyToArray(T[] source, int index) {
        Object[] result = new Object[source.length - index];
        // Copies the tail from index; source {a,b,c} with index 1 gives {b,c}.
        System.arraycopy(source, index, result, 0, source.length - index);
        return (T[]) result;
    }

    public static <T> T[] CopyToArray(T[] source, int index, int length) {
        Object[] result = new Object[length];
        System.arraycopy(source, index, result, 0, length);
        return (T[]) result;
    }

    /**
     * Số lượng một giá trị cần xét trong danh sách
     *
     * @param value Giá trị cần xét
     * @return Số lượng giá trị cần xét trong danh sách
     */
    public static <T> int Count(Iterable<T> s, T value) {
        // Every match is counted, not only the first, so {x,y,x} with x gives 2.
        int result = 0;
        for (T item : s) {
            if (item.equals(value)) {
                result++;
            }
        }
        return result;
    }

    public static <T> T GetLastItem(List<T> list) {
        // Returns null for an empty list, which cannot be told apart from a list whose last
        // element is null.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Returns the position of the n-th match, counted from 1: in {a,b,a} with value a and n 2 the
     * result is 2; n of 0 or less never matches and gives -1.
     */
    public static <T> int IndexOfEx(Iterable<T> collection, T value, int n) {
        // i counts every element visited and j counts only matches.
        int i = 0, j = 0;
        for (T s : collection) {
            if (s.equals(value)) {
                j++;
                if (j == n) {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * Di chuyển một phần tử từ vị trí này đến một vị trí khác
     *
     * @param list     Danh sách chứa phần tử
     * @param item     Phần tử chuẩn bị di chuyển
     * @param newIndex Vị trí mới của phần tử
     */
    public static <T> void Move(List<T> list, T item, int newIndex) {
        // newIndex applies to the list after removal; if item is absent nothing is removed but it
        // is still inserted.
        list.remove(item);
        list.add(newIndex, item);
    }

    public static <T> void Move(List<T> list, int oldIndex, int newIndex) {
        // Taking the item first lets it be reinserted after removal; in [a,b,c], oldIndex 0 and
        // newIndex 2 give [b,c,a].
        T item = list.get(oldIndex);
        list.remove(oldIndex);
        list.add(newIndex, item);
    }

    public static <T> T[] AddRange(T[] source, T... values) {
        // Result is source followed by values, so {a} plus b, c gives {a,b,c}.
        Object[] result = new Object[source.length + values.length];
        System.arraycopy(source, 0, result, 0, source.length);
        System.arraycopy(values, 0, result, source.length, values.length);
        return (T[]) result;
    }

    public static <T> T[] Remove(T[] source, T value) throws Exception {
        // A negative position from Utils.indexOf means value is absent and raises
        // IllegalArgumentException.
        int index = Utils.indexOf(source, value);
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        return RemoveAt(source, index);
    }

    public static <T> T[] RemoveAt(T[] source, int index) throws Exception {
        if (index >= source.length) {
            throw new Exception();
        }
        // The result is one element shorter than source.
        Object[] result = new Object[source.length - 1];

        if (index > 0) {
            // The prefix before index is copied only when one exists.
            System.arraycopy(source, 0, result, 0, index);
        }
        if (index < result.length) {
            // Shifts the elements after index one place left; for {a,b,c} and index 1 this gives
            // {a,c}, while for the last index this copy is skipped.
            System.arraycopy(source, index + 1, result, index, result.length - index);
        }
        return (T[]) result;
    }

    public static <T> void RemoveAtLast(List<T> list) {
        // An empty list is left unchanged rather than throwing.
        if (list.size() > 0) {
            list.remove(list.size() - 1);
        }
    }

    public static <T> void RemoveRangeFromLast(dortazo.ArrayList<T> list, int length) {
        // Removes the last length elements, from size minus length up to size.
        list.removeRange(list.size() - length, list.size());
    }

    public static <T> void RemoveRange(dortazo.ArrayList<T> list, int index) {
        // Removes everything from index to the end of the list.
        list.removeRange(index, list.size());
    }

    public static boolean StartsWith(Iterable<Character> source, Iterable<Character> value) {
        boolean result = false;
        Iterator<Character> iterator = value.iterator();
        // Returns true once value is used up, and false at the first differing character; an empty
        // value is always a prefix.
        for (char c : source) {
            if (!iterator.hasNext()) {
                result = true;
                return result;
            }
            if (c != iterator.next()) {
                return result;
            }
        }
        // If source ends first, the result is true only if value ended at the same point.
        if (!iterator.hasNext()) {
            result = true;
        }
        return result;
    }

    public static <T> boolean EqualsEx(Iterable<T> source, Iterable<T> value) {
        boolean result = false;
        Iterator<T> iterator = value.iterator();
        for (T c : source) {
            // Fails when value is shorter or an element differs; the check after the loop rejects
            // a longer value, so both must match in length and order.
            if (!iterator.hasNext() || !c.equals(iterator.next())) {
                return result;
            }
        }
        if (!iterator.hasNext()) {
            result = true;
        }
        return result;
    }

    public static <T> int ChieuDaiPhanBatDauTrungNhau(Iterable<T> s1, Iterable<T> s2) {
        int i = 0;
        Iterator<T> iterator = s1.iterator();
        for (T c : s2) {
            // Counts matching leading elements until either sequence ends or they differ; [a,b,c]
            // against [a,b,x] gives 2.
            if (!iterator.hasNext() || !c.equals(iterator.next())) {
                break;
            }
            ++i;
        }
        return i;
    }

    public static char[] ToLower(List<Character> source) {
        char[] result = new char[source.size()];

        for (int i = 0; i < result.length; i++) {
            // Each character is converted on its own, so the result has the same length as source.
            result[i] = Character.toLowerCase(source.get(i));
        }
        return result;
    }

    public static char[] ToUpper(List<Character> source) {
        char[] result = new char[source.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = Character.toUpperCase(source.get(i));
        }
        return result;
    }

    public static <T> boolean IsIn(T value, T... array) {
        return Utils.contains(array, value);
    }
}
