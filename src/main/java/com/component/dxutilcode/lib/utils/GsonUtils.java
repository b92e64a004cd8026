/*
 * Serializes objects to JSON through one shared Gson instance, created when the class loads.
 */
package com.component.dxutilcode.lib.utils;

import com.google.gson.Gson;

public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
