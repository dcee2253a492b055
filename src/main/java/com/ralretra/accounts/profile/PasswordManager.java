package com.ralretra.accounts.profile;

import android.content.Context;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.AuthenticatedFastPostHttp;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Holds the callback the password worker threads report to. sendRequest is static, so the threads
 * call it without going through an instance.
 */
public final class PasswordManager {
    private Context context;

    PasswordCallback callback;

    public PasswordManager(Context context, PasswordCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Posts the parameters to the SCP endpoint and returns the response text.
     * 
     * @param urlParameters the request parameters, may be null
     * @throws Exception
     */
    public static String sendRequest(ArrayList<NameValuePair> urlParameters) throws Exception {
        AuthenticatedFastPostHttp http = new AuthenticatedFastPostHttp();
        String deviceUrl = VippieApplication.getNameResolver().resolveName("/scp.ashx");
        // The whole response body is returned unchanged. Callers compare it to status strings such
        // as "200", so any extra text makes the reply count as unexpected.
        String response = http.postForBody(urlParameters, deviceUrl);
        Log.d("UsserPasswordManager response: " + response);
        return response;
    }

    /**
     * What the password threads report. Callers may call it from any thread.
     */
    public interface PasswordCallback {
        void showProgress();

        void hideProgress();

        void onPasswordChecked(boolean wasSet);

        void onPasswordSet();

        void onPasswordSetFailed();

        void onPasswordChanged();

        void onPasswordChangeFailed();

        void onWrongOldPassword();

        void onNewPasswordEqualsOld();
    }
}
