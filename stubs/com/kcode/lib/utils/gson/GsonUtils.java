// Replacement for the kcode library's GsonUtils (not served by any registry).
package com.kcode.lib.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {
    private static final Gson gson = new Gson();

    /** The object, or null for empty or malformed JSON. */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
