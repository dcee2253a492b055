// Stand-in for the Facebook SDK's AccessToken. The stand-in login page (FacebookActivity) issues
// the token string: "EAA" and the signed-in account (id, name, and email when the "email"
// permission was asked for) as URL-safe Base64 JSON, so that the Graph stand-in and a stand-in
// server can tell whose token it is.
package com.facebook;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessToken {

    private static final String PREFIX = "EAA";

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    static String issue(JSONObject account) {
        return PREFIX + Base64.encodeToString(account.toString().getBytes(), FLAGS);
    }

    /** The account the token was issued for, or null for a token this stand-in didn't issue. */
    JSONObject account() {
        if (token == null || !token.startsWith(PREFIX)) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.decode(token.substring(PREFIX.length()), FLAGS)));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
