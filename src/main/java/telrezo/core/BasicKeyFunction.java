/*
 * Defines the basic key functions as int constants numbered from 0 in declaration order through
 * the shared counter nextValue, so Thoat is 0 and XoaDauThanh is 1. Reordering or inserting a
 * constant renumbers every one after it. Parse turns a constant's name into its value by
 * reflection.
 */
package telrezo.core;

public final class BasicKeyFunction {
    private static int nextValue = 0;

    public static final int
            Thoat = nextValue++,
            XoaDauThanh = nextValue++,
            DauSac = nextValue++,
            DauHuyen = nextValue++,
            DauHoi = nextValue++,
            DauNga = nextValue++,
            DauNang = nextValue++,
            D_Đ = nextValue++,
            AEO_ÂÊÔ = nextValue++,
            A_Â = nextValue++,
            E_Ê = nextValue++,
            O_Ô = nextValue++,
            UOA_ƯƠĂ = nextValue++,
            UO_ƯƠ = nextValue++,
            U_Ư = nextValue++,
            O_Ơ = nextValue++,
            A_Ă = nextValue++,
            UOA_ƯƠĂ__Ư = nextValue++,
            __đ = nextValue++,
            __â = nextValue++,
            __ă = nextValue++,
            __ê = nextValue++,
            __ô = nextValue++,
            __ơ = nextValue++,
            __ư = nextValue++,
            __ươ = nextValue++,
            _Đ = nextValue++,
            _Â = nextValue++,
            _Ă = nextValue++,
            _Ê = nextValue++,
            _Ô = nextValue++,
            _Ơ = nextValue++,
            _Ư = nextValue++,
            _ƯƠ = nextValue++;

    public static int Parse(String name) throws Exception {
        // getField sees only public fields, so a name that is not one of the constants, including
        // nextValue, throws NoSuchFieldException.
        return BasicKeyFunction.class.getField(name).getInt(null);
    }
}
