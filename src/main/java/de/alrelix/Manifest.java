/*
 * Declares the package's custom push-message permission name as a string constant.
 */
package de.alrelix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.alrelix.permission.C2D_MESSAGE";
    }
}
