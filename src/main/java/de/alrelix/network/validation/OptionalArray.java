/*
 * Checks an array field that may be absent. A null array is replaced by a zero-length array
 * without an error. The elements of a non-null array of objects are validated with their component
 * type's validator.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class OptionalArray extends FieldInformation {

    protected final Class componentType;
    
    public OptionalArray(Field reflectField, Class fieldClass) {
        super(reflectField);
        componentType = fieldClass.getComponentType();
    }

    @Override
    public void validate(Object object, ApiErrors errors) throws ReflectiveOperationException {
        Object array = reflectField.get(object);
        if (array == null) {
            // We don't mark this field as missing
            reflectField.set(object, Array.newInstance(componentType, 0));
        }
        // The original value is passed, so after a null is replaced, no elements are validated.
        validateComponents(array, errors);
    }

    protected void validateComponents(Object array, ApiErrors errors) throws ReflectiveOperationException {
        // Primitive arrays such as int[] are not Object[] and are skipped; String[] passes this
        // test, but String has no validator.
        if (array instanceof Object[]) {
            ObjectValidator validator = ObjectValidators.get(componentType);
            if (validator != null) {
                Object[] objects = (Object[]) array;
                for (Object component : objects) {
                    validator.validate(component, errors);
                }
            }
        }
    }

}
