package com.norvavo.android.session;

import android.os.Handler;
import android.os.HandlerThread;

import com.norvavo.android.log.LibLog;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.protocol.login.LoginResponse;

/**
 * Runs the client's blocking login off the caller's thread and hands the response to
 * postResult. Logins run one after another on a thread of their own; it has a Looper, because
 * AbstractClient.login may show a Toast.
 */
public class LoginHandler {

    static final String TAG = "APPLAUSE_LOGIN";

    final AbstractClient client;
    Handler loginThreadHandler;

    public LoginHandler(AbstractClient client) {
        this.client = client;
    }

    public void login(final String username, final String password) {
        getLoginThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                postResult(client.login(username, password));
            }
        });
    }

    synchronized Handler getLoginThreadHandler() {
        if (loginThreadHandler == null) {
            HandlerThread loginThread = new HandlerThread("ApplauseLogin");
            loginThread.start();
            loginThreadHandler = new Handler(loginThread.getLooper());
        }
        return loginThreadHandler;
    }

    /**
     * Runs on the login thread once the response is there; subclasses pass it on.
     */
    void postResult(LoginResponse loginResponse) {
        LibLog.d(TAG, "Login finished with status " + loginResponse.status);
    }
}
