package com.norvavo.android.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that never throw.
 */
public final class JsonUtils {

    private JsonUtils() { }

    /**
     * Puts the value under the key; a JSONException (null key, NaN or infinite number) is
     * swallowed and leaves the object unchanged. A null value removes the key, as JSONObject.put
     * does.
     */
    public static JSONObject safePut(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }
}
