/*
 * Replaces a missing WildcardPattern with the result of WildcardPattern.create on the @Required
 * text. Unlike the other required checks it adds nothing to errors, and a present pattern is left
 * as it is.
 */
package de.alrelix.network.validation;

import de.alrelix.data.flow.WildcardPattern;
import de.alrelix.network.ApiErrors;

import java.lang.reflect.Field;

public class RequiredWildcard extends FieldInformation {

    final String defaultValue;

    public RequiredWildcard(Field reflectField, String defaultValue) {
        super(reflectField);
        this.defaultValue = defaultValue;
    }

    @Override
    public void validate(Object object, ApiErrors errors) throws IllegalAccessException {
        WildcardPattern value = (WildcardPattern) reflectField.get(object);
        if (value == null) {
            reflectField.set(object, WildcardPattern.create(defaultValue));
        }
    }
}
