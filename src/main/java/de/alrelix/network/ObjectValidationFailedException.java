/*
 * A checked exception that ApiJsonParser throws, wrapping whatever exception validation raised.
 */
package de.alrelix.network;

public class ObjectValidationFailedException extends Exception {
    public ObjectValidationFailedException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }
}
