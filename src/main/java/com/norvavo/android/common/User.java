/*
 * Holds a user's email, name and avatar URL and converts them to and from JSON objects and arrays.
 * Parsing is lenient: null input, unparsable text or missing keys give users with empty strings
 * instead of exceptions. An array is mapped element by element through fromJSONObject. equals and
 * hashCode compare all three fields, so users decoded from the same JSON are equal.
 */
package com.norvavo.android.common;

import com.norvavo.android.protocol.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private static final String TAG = User.class.getSimpleName();

    private String email;
    private String name;
    private String avatar;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public User(String email, String name, String avatar) {
        this.email = email;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * A null array gives an empty list; the result is always a new ArrayList.
     */
    public static List<User> fromJsonArray(JSONArray jsonArray) {
        List<User> users = new ArrayList<User>();

        if (jsonArray == null) {
            return users;
        }

        for (int i = 0; i < jsonArray.length(); ++i) {
            // optJSONObject returns null for entries that are not objects, and fromJSONObject
            // turns those into empty users, so the list keeps one entry per slot; for example,
            // [{"name":"a"}, 5] gives two users, the second with empty fields.
            users.add(fromJSONObject(jsonArray.optJSONObject(i)));
        }

        return users;
    }

    public static User fromString(String jsonString) {
        User user;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            user = fromJSONObject(jsonObject);
        } catch (JSONException e) {
            user = new User("", "", "");
        }
        return user;
    }

    public static User fromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new User("", "", "");
        }
        // optString gives an empty string for an absent key, so a user built from JSON gets no
        // null field that way.
        String email = jsonObject.optString("email");
        String name = jsonObject.optString("name");
        String avatar = jsonObject.optString("avatar");
        return new User(email, name, avatar);
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();

        // Writes the same keys that fromJSONObject reads, so a round trip keeps all three values.
        JsonUtils.safePut(jsonObject, "email", email);
        JsonUtils.safePut(jsonObject, "name", name);
        JsonUtils.safePut(jsonObject, "avatar", avatar);

        return jsonObject;
    }

    public static JSONArray toJson(List<User> users) {
        JSONArray jsonArray = new JSONArray();

        // A null list gives an empty array; users are written in list order.
        if (users == null) {
            return jsonArray;
        }

        for (User user : users) {
            jsonArray.put(user.toJSONObject());
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        return "User{" +
                "email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        // This compares exact classes, so a subclass instance is never equal to a User.
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        // A null field matches only a null field on the other user.
        if (avatar != null ? !avatar.equals(user.avatar) : user.avatar != null) return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (name != null ? !name.equals(user.name) : user.name != null) return false;

        return true;
    }

    /**
     * Combines the same three fields as equals with the usual 31 multiplier, so equal users have
     * equal hashes; a null field adds 0.
     */
    @Override public int hashCode() {
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        return result;
    }
}
