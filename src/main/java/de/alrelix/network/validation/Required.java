/*
 * Runtime-visible marker for mandatory fields; value is the default text written into a missing
 * field.
 */
package de.alrelix.network.validation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Required {

    String value() default "";
}
