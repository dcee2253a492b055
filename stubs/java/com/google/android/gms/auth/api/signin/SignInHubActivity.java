// Stand-in for Google Play services' Google sign-in page (SignInHubActivity; see AccountPageActivity).
// "Sign in" with an address returns RESULT_OK with the account and, when the app asked for one, an
// ID token: an unsigned JWT ("alg":"none") whose claims name the account (iss, aud = the server
// client id, sub, email, name), so a stand-in server can read it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import standin.AccountPageActivity;

public class SignInHubActivity extends AccountPageActivity {

    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    static final String EXTRA_REQUEST_EMAIL = "request_email";
    static final String EXTRA_REQUEST_PROFILE = "request_profile";
    static final String EXTRA_ID = "id";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_ID_TOKEN = "id_token";

    public SignInHubActivity() {
        super("Sign in with Google", "Email", "Sign in");
    }

    @Override
    protected Intent signIn(String address, String displayName, String id) {
        Intent request = getIntent();
        boolean withEmail = request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        boolean withProfile = request.getBooleanExtra(EXTRA_REQUEST_PROFILE, false);
        String serverClientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        Intent result = new Intent().putExtra(EXTRA_ID, id);
        if (withEmail) {
            result.putExtra(EXTRA_EMAIL, address);
        }
        if (withProfile) {
            result.putExtra(EXTRA_DISPLAY_NAME, displayName);
        }
        if (serverClientId != null) {
            result.putExtra(EXTRA_ID_TOKEN, idToken(serverClientId, id, withEmail ? address : null,
                    withProfile ? displayName : null));
        }
        return result;
    }

    private static String idToken(String audience, String subject, String email, String name) {
        JSONObject claims = new JSONObject();
        try {
            claims.put("iss", "accounts.google.com");
            claims.put("aud", audience);
            claims.put("sub", subject);
            claims.put("iat", System.currentTimeMillis() / 1000L);
            if (email != null) {
                claims.put("email", email);
            }
            if (name != null) {
                claims.put("name", name);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(), flags) + "."
                + Base64.encodeToString(claims.toString().getBytes(), flags) + ".";
    }
}
