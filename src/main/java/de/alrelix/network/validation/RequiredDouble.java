/*
 * Fills a missing Double field with the number given in @Required and reports it as missing; any
 * present value passes unchanged.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;

import java.lang.reflect.Field;

public class RequiredDouble extends FieldInformation {

    private final String defaultValue;

    public RequiredDouble(Field reflectField, String defaultValue) {
        super(reflectField);
        this.defaultValue = defaultValue;
    }
    
    @Override
    public void validate(Object object, ApiErrors errors) throws ReflectiveOperationException {
        Double value = (Double)reflectField.get(object);
        if (value == null) {
            // No text gives 0. Text that does not parse as a double throws NumberFormatException
            // during validation.
            double toSet = defaultValue == null || defaultValue.isEmpty() ? 0.0 : Double.parseDouble(defaultValue);
            // For @Required("1.5"), a null field becomes 1.5, boxed to Double for the set, and
            // errors gets one "is missing" entry.
            reflectField.set(object, toSet);
            
            reportError(reflectField, "is missing", errors);
        }
    }
    
}
