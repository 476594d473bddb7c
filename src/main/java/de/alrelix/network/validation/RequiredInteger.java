/*
 * Fills a missing Integer field with the number given in @Required and reports it as missing; any
 * present value passes unchanged.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;

import java.lang.reflect.Field;

public class RequiredInteger extends FieldInformation {

    private final String defaultValue;

    public RequiredInteger(Field reflectField, String defaultValue) {
        super(reflectField);
        this.defaultValue = defaultValue;
    }
    
    @Override
    public void validate(Object object, ApiErrors errors) throws ReflectiveOperationException {
        Integer value = (Integer)reflectField.get(object);
        if (value == null) {
            // No text gives 0. Text that does not parse as an int throws NumberFormatException
            // during validation.
            int toSet = defaultValue == null || defaultValue.isEmpty() ? 0 : Integer.parseInt(defaultValue);
            // For @Required("42"), a null field becomes 42, boxed to Integer, and one "is missing"
            // error is added.
            reflectField.set(object, toSet);
            
            reportError(reflectField, "is missing", errors);
        }
    }
    
}
