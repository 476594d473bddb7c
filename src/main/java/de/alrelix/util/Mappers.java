/*
 * Applies a Mapper across an array, either to find the first index whose mapped value equals a
 * target or to build a typed array of all mapped values.
 */
package de.alrelix.util;

import java.lang.reflect.Array;

public final class Mappers {
    private Mappers() {}

    public static <T, U> int findFirst(U value, T[] ts, Mapper<T, U> mapper, int def) {
        int i = 0;
        int n = ts.length;
        
        for ( ; i < n; i++) {
            // Calls equals on value, so value must not be null; for mapped values a, b, b and
            // value b, the result is 1.
            if (value.equals(mapper.map(ts[i]))) {
                return i;
            }
        }
        
        return def;
    }

    public static <T, U> U[] mapAll(T[] ts, Mapper<T, U> mapper, Class<U> type) {
        int n = ts.length;
        // newInstance creates a real type[] at runtime, so the cast holds.
        @SuppressWarnings("unchecked")
        U[] us = (U[]) Array.newInstance(type, n);

        for (int i = 0; i < n; i++) {
            us[i] = mapper.map(ts[i]);
        }

        return us;
    }

    public interface Mapper<T, U> {
        U map(T source);
    }
}
