/*
 * One scan that stops with false at the first character that is not whitespace.
 */
package de.alrelix.util;

/**
 * Helper methods for Strings.
 */
public final class Strings {
    private Strings() {}

    /**
     * True when every character is whitespace by Character.isWhitespace, so "" counts as well.
     */
    public static boolean isWhitespace(String value) {
        // value must not be null, since length() is called on it.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
