/*
 * Replaces a null or blank String with the @Required value, empty text by default, and reports the
 * field as missing.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;
import de.alrelix.util.Strings;

import java.lang.reflect.Field;

public class RequiredString extends FieldInformation {

    final String defaultValue;

    public RequiredString(Field reflectField, String defaultValue) {
        super(reflectField);
        this.defaultValue = defaultValue;
    }

    @Override
    public void validate(Object object, ApiErrors errors) throws IllegalAccessException {
        String value = (String) reflectField.get(object);
        if (value == null || Strings.isWhitespace(value)) {
            reflectField.set(object, defaultValue);
            // The message quotes the old value, e.g. "is missing (value is 'null')" for null or
            // "(value is '  ')" for blank text.
            reportError(reflectField, "is missing (value is '" + value + "')", errors);
        }
    }
}
