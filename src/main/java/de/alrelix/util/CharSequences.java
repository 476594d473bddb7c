/*
 * Trims leading and trailing whitespace from any CharSequence without turning it into a String.
 */
package de.alrelix.util;

/**
 * Helper methods for CharSequences.
 */
public final class CharSequences {
    private CharSequences() {}
    
    public static CharSequence trim(CharSequence in) {
        int start = 0;
        int end = in.length();
        
        while (start < end && Character.isWhitespace(in.charAt(start))) {
            start++;
        }
        
        // Stopping at start means an all-whitespace input returns an empty subsequence: for "  ",
        // start reaches 2 and end stays 2.
        while (end > start && Character.isWhitespace(in.charAt(end - 1))) {
            end--;
        }
        
        return in.subSequence(start, end);
    }
}
