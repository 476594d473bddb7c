/*
 * Replaces a missing Uri with one parsed from the @Required text and reports it as missing; a
 * present Uri is not inspected.
 */
package de.alrelix.network.validation;

import android.net.Uri;

import de.alrelix.network.ApiErrors;

import java.lang.reflect.Field;

public class RequiredUri extends FieldInformation {

    final String defaultValue;

    public RequiredUri(Field reflectField, String defaultValue) {
        super(reflectField);
        this.defaultValue = defaultValue;
    }

    @Override
    public void validate(Object object, ApiErrors errors) throws IllegalAccessException {
        Uri value = (Uri) reflectField.get(object);
        if (value == null) {
            // A null default is parsed as empty text.
            reflectField.set(object, Uri.parse(defaultValue != null ? defaultValue : ""));
            reportError(reflectField, "is missing", errors);
        }
    }
}
