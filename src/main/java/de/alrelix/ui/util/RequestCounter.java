/*
 * Process-wide counter; class-level synchronization keeps concurrent increments from being lost.
 */
package de.alrelix.ui.util;

public class RequestCounter {
    private static int count;

    public synchronized static int getValue() {
        return count;
    }

    public synchronized static void increment() {
        count++;
    }
}
