/*
 * Base for a single field's check. Subclasses read the reflected field of a given object, may
 * write a default back, and record problems through reportError. Each message is the declaring
 * class's toString, a slash, the field name and the description.
 */
package de.alrelix.network.validation;

import de.alrelix.network.ApiErrors;

import java.lang.reflect.Field;

public abstract class FieldInformation {

    final Field reflectField;

    public FieldInformation(Field reflectField) {
        super();
        this.reflectField = reflectField;
    }

    public abstract void validate(Object object, ApiErrors errors) throws ReflectiveOperationException;

    void reportError(Field reflectField,
            String description,
            ApiErrors errors) {
        errors.add(reflectField.getDeclaringClass() + "/" + reflectField.getName() + " " + description);
    }

}
