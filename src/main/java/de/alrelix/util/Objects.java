package de.alrelix.util;

public final class Objects {
    private Objects() {}
    
    /**
     * Returns its argument so the check can wrap an expression. Null throws AssertionError whether
     * or not assertions are enabled.
     */
    public static <T> T assertNotNull(T object) {
        if (object == null) {
            throw new AssertionError("object must not be null");
        }
        
        return object;
    }

    /**
     * Checks if both objects are equal or both null.
     */
    public static boolean equals(Object left, Object right) {
        return left == null ? right == null : left.equals(right);
    }
}
