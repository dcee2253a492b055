// Stand-in for the Facebook SDK's FacebookActivity: the Facebook login page. Facebook can't be
// reached from here, so the page signs in the account that the person (or a run or test) types on
// it: an e-mail or phone, and a name. "Log In" with an account returns RESULT_OK with the issued
// access token; "Cancel", Back, or "Log In" with no account returns RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";

    private EditText account;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in to Facebook");
        page.addView(title);
        account = new EditText(this);
        account.setId(android.R.id.text1);
        account.setHint("Email or phone");
        page.addView(account);
        name = new EditText(this);
        name.setId(android.R.id.text2);
        name.setHint("Name");
        page.addView(name);
        Button logIn = new Button(this);
        logIn.setId(android.R.id.button1);
        logIn.setText("Log In");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn(account.getText().toString().trim(), name.getText().toString().trim());
            }
        });
        page.addView(logIn);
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

    void logIn(String login, String displayName) {
        if (TextUtils.isEmpty(login)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
        }
        String userId = Long.toString(login.toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        JSONObject grant = new JSONObject();
        try {
            grant.put("id", userId);
            grant.put("name", displayName);
            if (permissions != null && permissions.contains("email") && login.contains("@")) {
                grant.put("email", login);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_ACCESS_TOKEN, AccessToken.issue(grant));
        result.putExtra(EXTRA_USER_ID, userId);
        result.putExtra(EXTRA_NAME, displayName);
        setResult(RESULT_OK, result);
        finish();
    }
}
