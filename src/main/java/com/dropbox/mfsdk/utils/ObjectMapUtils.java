/*
 * Uses reflection to turn an object's public instance fields into a map from name to value.
 */
package com.dropbox.mfsdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ObjectMapUtils {
    /** The object's public instance fields by name. */
    public static Map<String, Object> toMap(Object object) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        // getFields includes inherited public fields but not private ones. Static fields are
        // skipped, and fields holding null are kept as entries.
        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                map.put(field.getName(), field.get(object));
            }
        }
        return map;
    }
}
