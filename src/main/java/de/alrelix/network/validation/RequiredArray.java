/*
 * Like OptionalArray, but a null array is also reported as "is missing" after being replaced by an
 * empty array.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class RequiredArray extends OptionalArray {

    public RequiredArray(Field reflectField, Class fieldClass) {
        super(reflectField, fieldClass);
    }

    @Override
    public void validate(Object object, ApiErrors errors) throws ReflectiveOperationException {
        Object array = reflectField.get(object);
        if (array == null) {
            reflectField.set(object, Array.newInstance(componentType, 0));
            
            reportError(reflectField, "is missing", errors);
        }
        // Receives the original value, so a missing array has no elements checked.
        validateComponents(array, errors);
    }

}
