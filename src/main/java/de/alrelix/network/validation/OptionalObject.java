/*
 * Validates a nested object only when it is present; null stays null and adds no error, and the
 * declared field type, not the runtime class, picks the validator.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;

import java.lang.reflect.Field;

public class OptionalObject extends FieldInformation {

    private final Class type;
    
    public OptionalObject(Field reflectField) {
        super(reflectField);
        type = reflectField.getType();
    }

    @Override
    public void validate(Object object, ApiErrors errors) throws ReflectiveOperationException {
        Object objectField = reflectField.get(object);
        if (objectField != null) {
            ObjectValidators.validate(objectField, type, errors);
        }
    }

}
