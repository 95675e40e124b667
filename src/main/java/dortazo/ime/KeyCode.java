/*
 * Integer codes for the arrow keys and an invalid value; all of them are negative, so none equals
 * a char value.
 */
package dortazo.ime;

public final class KeyCode {
    /**
     * Invalid key value.
     */
    public static final int INVALID = -1;

    /**
     * Arrow keys.
     */
    public static final int ARROW_LEFT = -13;

    public static final int ARROW_RIGHT = -14;

    public static final int ARROW_UP = -11;

    public static final int ARROW_DOWN = -12;

    private KeyCode() {
        // only constants
    }
}
