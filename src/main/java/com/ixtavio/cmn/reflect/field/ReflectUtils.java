package com.ixtavio.cmn.reflect.field;

import java.lang.reflect.Field;

/**
 * Reads and writes a declared field of a class or of its superclasses; a missing field is null
 * and is not written.
 */
public final class ReflectUtils {
    private final Class<?> clazz;

    public ReflectUtils(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Field getField(String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Exception e) {
                // look in the superclass
            }
        }
        return null;
    }

    public boolean setFieldValue(Field field, Object target, Object value) {
        if (field == null) {
            return false;
        }
        try {
            field.set(target, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
