// Stand-in for the Facebook SDK's FacebookActivity: the Facebook login page (see AccountPageActivity).
// "Log In" with an account returns RESULT_OK with the issued access token.
package com.facebook;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import standin.AccountPageActivity;

public class FacebookActivity extends AccountPageActivity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";

    public FacebookActivity() {
        super("Log in to Facebook", "Email or phone", "Log In");
    }

    @Override
    protected Intent signIn(String login, String displayName, String userId) {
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
        return result;
    }
}
