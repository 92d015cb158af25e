// Replacement for the kcode library's JsonUtils (not served by any registry).
package com.kcode.lib.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static boolean isJSONObject(String text) {
        if (text == null || !text.trim().startsWith("{")) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
