/*
 * Copies an array into a new array of the given array class and passes null through; an element of
 * the wrong type throws ArrayStoreException.
 */
package de.alrelix.util;

import java.util.Arrays;

public final class ArrayCast {
    private ArrayCast() {}

    public static <T, U extends T> U[] execute(T[] in, Class<U[]> type) {
        if (in != null) {
            return Arrays.copyOf(in, in.length, type);
        } else {
            return null;
        }
    }
}
