/*
 * Caches one ObjectValidator per class in a static map, creating it on first request, and
 * validates objects against the validator of a given class.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;

import java.util.HashMap;
import java.util.Map;

public class ObjectValidators {

    private static final Map<Class, ObjectValidator> VALIDATORS = new HashMap<Class, ObjectValidator>();
    
    private static ObjectValidator createValidatorFromClazz(Class clazz) {
        // Primitives, String and arrays have no validator; get returns null for them and caches
        // nothing.
        if (clazz.isPrimitive()
                || String.class == clazz
                || clazz.isArray()) {
            return null;
        } else {
            return new ObjectValidator(clazz);
        }
    }
    
    public static ObjectValidator get(Class clazz) {
        ObjectValidator validator = VALIDATORS.get(clazz);
        if (validator == null) {
            validator = createValidatorFromClazz(clazz);
            if (validator == null) {
                return null;
            } else {
                VALIDATORS.put(clazz, validator);
            }
        }
        return validator;
    }
    
    /**
     * Does nothing for classes without a validator; the class passed in, not the object's runtime
     * class, picks the validator.
     */
    public static void validate(Object object, Class clazz, ApiErrors errors) throws ReflectiveOperationException {
        ObjectValidator validator = get(clazz);
        if (validator != null) {
            validator.validate(object, errors);
        }
    }
}
