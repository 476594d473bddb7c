/*
 * Builds a list of per-field checkers from a class's own declared fields and runs them in order
 * against an instance. Each field's type picks its checker. Strings and arrays always get one;
 * Integer, Double, Uri and WildcardPattern get one only with @Required; other reference types
 * become nested-object checks; primitives get none. Checkers may overwrite missing values with
 * defaults, so validate changes the object it inspects.
 */
package de.alrelix.network.validation;

import android.net.Uri;

import de.alrelix.data.flow.WildcardPattern;
import de.alrelix.network.ApiErrors;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles one type, consisting of n primitives, Strings, sub objects, String arrays, object arrays
 */
class ObjectValidator {

    private final FieldInformation[] validators;

    public ObjectValidator(Class clazz) {
        super();
        // getDeclaredFields excludes inherited fields, so fields of superclasses are never
        // checked.
        Field[] reflectFields = clazz.getDeclaredFields();
        List<FieldInformation> validatorList = new ArrayList<FieldInformation>(reflectFields.length);
        for (Field reflectField : reflectFields) {
            int mods = reflectField.getModifiers();
            // Static, final and transient fields get no checker.
            if (!Modifier.isTransient(mods)
                    && !Modifier.isStatic(mods)
                    && !Modifier.isFinal(mods)) {
                FieldInformation fieldInformation = createFieldInformation(reflectField);
                if (fieldInformation != null) {
                    validatorList.add(fieldInformation);
                }
            }
        }
        
        validators = new FieldInformation[validatorList.size()];
        validatorList.toArray(validators);
    }
    
    private static FieldInformation createFieldInformation(Field reflectField) {
        // Lets checkers read and write private fields.
        reflectField.setAccessible(true);
        Class fieldClass = reflectField.getType();
        // Order matters: String and the listed value types must match before the general
        // non-primitive case, which would otherwise treat them as nested objects.
        if (fieldClass == String.class) {
            return createStringInformation(reflectField);
        } else if (fieldClass.isArray()) {
            return createArrayInformation(reflectField, fieldClass);
        } else if (fieldClass == Integer.class) {
            return createAnnotatedInformation(reflectField, RequiredInteger.class);
        } else if (fieldClass == Double.class) {
            return createAnnotatedInformation(reflectField, RequiredDouble.class);
        } else if (fieldClass == Uri.class) {
            return createAnnotatedInformation(reflectField, RequiredUri.class);
        } else if (fieldClass == WildcardPattern.class) {
            return createAnnotatedInformation(reflectField, RequiredWildcard.class);
        } else if (!fieldClass.isPrimitive()) {
            return createObjectInformation(reflectField);
        } else {
            // Ignore primitives
            return null;
        }
    }

    private static FieldInformation createArrayInformation(Field reflectField,
            Class fieldClass) {
        Required required = reflectField.getAnnotation(Required.class);
        if (required == null) {
            return new OptionalArray(reflectField, fieldClass);
        } else {
            return new RequiredArray(reflectField, fieldClass);
        }
    }

    private static FieldInformation createStringInformation(Field reflectField) {
        Required required = reflectField.getAnnotation(Required.class);
        if (required == null) {
            return new OptionalString(reflectField);
        } else {
            return new RequiredString(reflectField, required.value());
        }
    }


    private static <T extends FieldInformation> FieldInformation createAnnotatedInformation(Field reflectField,
            Class<T> requiredClazz) {
        Required required = reflectField.getAnnotation(Required.class);
        if (required == null) {
            return null;
        } else {
            try {
                Constructor<T> constructor = requiredClazz.getConstructor(Field.class, String.class);
                return constructor.newInstance(reflectField, required.value());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } 
    }

    private static FieldInformation createObjectInformation(Field reflectField) {
        Required required = reflectField.getAnnotation(Required.class);
        if (required == null) {
            return new OptionalObject(reflectField);
        } else {
            return new RequiredObject(reflectField);
        } 
    }

    /**
     * Errors accumulate in errors; checking does not stop at the first failure.
     */
    public void validate(Object object, ApiErrors errors) throws ReflectiveOperationException {
        for (FieldInformation validator : validators) {
            validator.validate(object, errors);
        }
    }
}
