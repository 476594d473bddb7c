/*
 * Turns Integer.parseInt's exception into a false answer.
 */
package de.alrelix.util;

public final class StringUtil {
    private StringUtil() {}

    /**
     * True when the text parses as an int, e.g. "3" or "-1"; "", "1.5" and "abc" are not numeric.
     */
    public static boolean isNumeric(String value) {
        try {
            // parseInt also throws NumberFormatException for null and for values past int range
            // such as "3000000000", so those give false.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
