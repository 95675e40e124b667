/*
 * Tests whether a Comparable value lies within two bounds, inclusive at both ends, given in either
 * order. Both methods first sort the bounds into min and max, then compare value against each. The
 * second takes the raw Comparable type for types that do not declare Comparable of themselves.
 */
package extension;

public final class GenericExtension {

    /**
     * Kiểm tra giá trị cần xét có nằm giữa 2 giá trị đãi cho không (chấp nhận
     * bằng giá trị)
     *
     * @param boundary1 Giá trị biên
     * @param boundary2 Giá trị biên
     * @return Giá trị xét có nằm giữa giá trị biên hay không
     */
    public static <T extends Comparable<T>> boolean IsBetween(T value, T boundary1, T boundary2) {
        final T min, max;
        // Bounds are swapped when given high first, so IsBetween(5, 10, 1) uses min 1 and max 10
        // and returns true.
        if (boundary1.compareTo(boundary2) < 0) {
            min = boundary1;
            max = boundary2;
        } else {
            min = boundary2;
            max = boundary1;
        }
        return value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
    }

    /**
     * Kiểm tra giá trị cần xét có nằm giữa 2 giá trị đãi cho không (chấp nhận
     * bằng giá trị)
     *
     * @param boundary1 Giá trị biên
     * @param boundary2 Giá trị biên
     * @return Giá trị xét có nằm giữa giá trị biên hay không
     */
    public static <T extends Comparable> boolean IsBetweenNonGeneric(T value, T boundary1, T boundary2) {
        final T min, max;

        // Same ordering as IsBetween; compareTo here is on the raw Comparable type, so mismatched
        // types surface only at run time.
        if (boundary1.compareTo(boundary2) < 0) {
            min = boundary1;
            max = boundary2;
        } else {
            min = boundary2;
            max = boundary1;
        }
        return value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
    }
}
