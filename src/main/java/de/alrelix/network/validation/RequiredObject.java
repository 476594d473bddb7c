/*
 * A missing nested object is replaced by a new instance of the declared type and reported; then
 * the present or new instance is validated in turn.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;

import java.lang.reflect.Field;

/**
 * Handles "required" annotations for sub-objects.
 */
public class RequiredObject extends FieldInformation {

    private final Class type;

    public RequiredObject(Field reflectField) {
        super(reflectField);
        type = reflectField.getType();
    }
    
    @Override
    public void validate(Object object, ApiErrors errors) throws ReflectiveOperationException {
        Object inner = reflectField.get(object);
        if (inner == null) {
            // Needs an accessible no-argument constructor, or the reflective exception propagates
            // out of validate.
            inner = type.newInstance();
            reflectField.set(object, inner);
            reportError(reflectField, "is missing", errors);
        }
        // A fresh instance is validated too, so its own required fields can add further errors.
        ObjectValidators.validate(inner, type, errors);
    }

}
