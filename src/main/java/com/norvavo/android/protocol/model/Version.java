/*
 * Holds a version as an integer number plus a name, written to a two-key JSON object and parsed
 * back with zero and empty-string fallbacks. Equality and hashing use both fields. toString shows
 * the name followed by the number in parentheses.
 */
package com.norvavo.android.protocol.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {
    int number;
    String name;

    public Version(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("number", number);
            json.put("name", name);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * A null object gives the same (0, "") value as getDefault, and absent keys inside an object
     * also become 0 and "".
     */
    public static Version fromJSONObject(JSONObject json) {
        if (json == null) {
            return new Version(0, "");
        } else {
            int number = json.optInt("number");
            String name = json.optString("name");
            return new Version(number, name);
        }
    }

    public static Version getDefault() {
        return new Version(0, "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;

        Version version = (Version) o;

        if (number != version.number) return false;
        if (name != null ? !name.equals(version.name) : version.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = number;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Version(12, "1.4") prints "1.4 (12)", and a null name prints "null (12)".
        return String.format("%s (%d)", name, number);
    }
}
