// Stand-in for Google Play services' Google sign-in page (SignInHubActivity). Google can't be
// reached from here, so the page signs in the account that the person (or a run or test) types on
// it: an e-mail address and a name. "Sign in" with an address returns RESULT_OK with the account
// and, when the app asked for one, an ID token; "Cancel", Back, or "Sign in" with no address
// returns RESULT_CANCELED. The ID token is an unsigned JWT ("alg":"none") whose claims name the
// account (iss, aud = the server client id, sub, email, name), so a stand-in server can read it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class SignInHubActivity extends Activity {

    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    static final String EXTRA_REQUEST_EMAIL = "request_email";
    static final String EXTRA_REQUEST_PROFILE = "request_profile";
    static final String EXTRA_ID = "id";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_ID_TOKEN = "id_token";

    private EditText email;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        page.addView(title);
        email = new EditText(this);
        email.setId(android.R.id.text1);
        email.setHint("Email");
        page.addView(email);
        name = new EditText(this);
        name.setId(android.R.id.text2);
        name.setHint("Name");
        page.addView(name);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(email.getText().toString().trim(), name.getText().toString().trim());
            }
        });
        page.addView(signIn);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        page.addView(cancel);
        setContentView(page);
    }

    void signIn(String address, String displayName) {
        if (TextUtils.isEmpty(address)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = address.contains("@") ? address.substring(0, address.indexOf('@')) : address;
        }
        Intent request = getIntent();
        boolean withEmail = request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false);
        boolean withProfile = request.getBooleanExtra(EXTRA_REQUEST_PROFILE, false);
        String serverClientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        String id = Long.toString(address.toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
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
        setResult(RESULT_OK, result);
        finish();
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
