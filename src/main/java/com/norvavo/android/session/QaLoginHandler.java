/*
 * Extends the login flow so that, after the base class posts a login result, the result is checked
 * again on the thread behind uiHandler. A response whose bootstrap permission is NONE shows a long
 * toast and kills the app's own process. Any other response goes to the single registered finish
 * listener. The listener starts as a no-op object, so dispatch needs no null check.
 */
package com.norvavo.android.session;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.widget.Toast;

import com.norvavo.android.R;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.Permission;

public class QaLoginHandler extends LoginHandler {
    public interface OnLoginFinishedListener {
        void onLoginFinished(LoginResponse res);

        OnLoginFinishedListener NULL = new OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(LoginResponse res) {
            }
        };
    }

    Context context;
    Handler uiHandler;

    /**
     * Starts as the no-op listener, and the setter ignores null, so callers cannot clear it
     * through setOnLoginFinishedListener.
     */
    OnLoginFinishedListener finishedListener = OnLoginFinishedListener.NULL;

    public QaLoginHandler(AbstractClient client) {
        super(client);
        DaggerInjector.get().inject(this);
    }

    public void setOnLoginFinishedListener(OnLoginFinishedListener listener) {
        if (listener != null) {
            finishedListener = listener;
        }
    }

    @Override
    void postResult(final LoginResponse loginResponse) {
        super.postResult(loginResponse);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                handleLoginResult(loginResponse);
            }
        });
    }

    void handleLoginResult(LoginResponse loginResponse) {
        if (loginResponse.bootstrap.permission == Permission.NONE) {
            killSwitch();
        } else {
            dispatchLoginFinished(loginResponse);
        }
    }

    void dispatchLoginFinished(LoginResponse loginResponse) {
        finishedListener.onLoginFinished(loginResponse);
    }

    private void killSwitch() {
        Toast.makeText(context, R.string.applause_toast_application_blocked, Toast.LENGTH_LONG).show();
        // Killing its own process ends the app at once, so the listener is never told about a
        // blocked login.
        Process.killProcess(Process.myPid());
    }
}
