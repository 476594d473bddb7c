/*
 * Normalises an optional String field: a value that Strings.isWhitespace accepts becomes null, so
 * blank input reads as absent, and nothing is ever reported.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;
import de.alrelix.util.Strings;

import java.lang.reflect.Field;

public class OptionalString extends FieldInformation {

    public OptionalString(Field reflectField) {
        super(reflectField);
    }

    @Override
    public void validate(Object object, ApiErrors errors) throws ReflectiveOperationException {
        String value = (String)reflectField.get(object);
        if (value != null
                && Strings.isWhitespace(value)) {
            reflectField.set(object, null);
        }
    }
}
