/*
 * Carries a splash message: its text, a hash identifying it and a url, each starting as an empty
 * string. fromJson reads the text from the content key, and toJson writes it under that same key.
 * isEmpty and hasSameHash are the two checks, and both look only at hash and url.
 */
package com.norvavo.android.protocol.model;

import android.text.TextUtils;

import com.norvavo.android.protocol.JsonUtils;

import org.json.JSONObject;

public class SplashMessage {

    public SplashMessage() {
    }

    /**
     * The message text stays empty with this constructor.
     */
    public SplashMessage(String hash, String url) {
        this.hash = hash;
        this.url = url;
    }

    public String message = "";
    public String hash = "";
    public String url = "";

    public static SplashMessage fromJson(JSONObject jsonObject) {
        SplashMessage splashMessage = new SplashMessage();
        // A null object gives a message with all three fields empty, and each absent key also
        // becomes the empty string.
        if (jsonObject != null) {
            splashMessage.message = jsonObject.optString("content", "");
            splashMessage.hash = jsonObject.optString("hash", "");
            splashMessage.url = jsonObject.optString("url", "");
        }
        return splashMessage;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.safePut(jsonObject, "content", message);
        JsonUtils.safePut(jsonObject, "hash", hash);
        JsonUtils.safePut(jsonObject, "url", url);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "SplashMessage{" +
                "message='" + message + '\'' +
                ", hash='" + hash + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    /**
     * A message counts as empty when either url or hash is missing, even if its text is set.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(hash);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SplashMessage that = (SplashMessage) o;

        if (hash != null ? !hash.equals(that.hash) : that.hash != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (hash != null ? hash.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    /**
     * False whenever either hash is null. Unlike equals, text and url are ignored, so two messages
     * with equal hashes but different urls still match.
     */
    public boolean hasSameHash(SplashMessage other) {
        return (hash != null && other.hash != null) && hash.equals(other.hash);
    }
}
