package com.norvavo.android.logic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.db.DbInterface;
import com.norvavo.android.exception.CaughtExceptionInterface;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.model.CrashModel;
import com.norvavo.android.model.LogModel;
import com.norvavo.android.model.SessionModel;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.login.LoginRequest;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.session.Session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Abstract client that handles crash reports, logs, conditions, network connection events and login.
 */
@SuppressWarnings({"unchecked", "UnusedParameters"})
public abstract class AbstractClient implements CaughtExceptionInterface {
    public static final String TAG = AbstractClient.class.getSimpleName();

    public Context context = DaggerInjector.get().getContext();

    protected ExecutorService switchToOnlineModeExecutor = Executors.newSingleThreadExecutor();
    protected ConditionWatcher conditionWatcher = DaggerInjector.get().getConditionWatcher();

    protected Session activeSession = null;
    
    public AbstractClient() {
        activeSession = Session.create(ConditionWatcher.getFullCondition().toString());
    }

    @Override
    public void reportCrash(Throwable throwable) {
        if (throwable != null) {
            Log.i(TAG, "Reporting crash to Acme.");
            CrashModel crashModel = new CrashModel();
            crashModel.setMessage(throwable);
            crashModel.setDebugInfo(throwable);
            activeSession.put(crashModel);
        }
    }
    
    @Override
    public void reportCrash(String message, String stacktrace) {
        Log.i(TAG, "Reporting crash to Acme.");
        CrashModel crashModel = new CrashModel();
        crashModel.setMessage(message);
        crashModel.setDebugInfo(stacktrace);
        activeSession.put(crashModel);
    }

    /**
     * @param timestamp the timestamp of the log entry
     * @param level The level of the log message.
     * @param message The message to be logged.
     * @param tag A tag for the log message.
     * @param info A DebugInfo object for the log message.
     */
    public void putLog(long timestamp, String level, String message, String tag, DebugInfo info) {
        if (DaggerInjector.get().getBootstrapPermission().canLog() && BootstrapConfiguration.isLevelAtLeast(level,
                activeSession.getBootstrap().getConfiguration().getMinLogLevel()) ) {
            LogModel logModel = new LogModel();
            logModel.setTimestamp(timestamp);
            logModel.setLevel(level);
            logModel.setMessage(message);
            logModel.setTag(tag);
            logModel.setDebugInfo(info);

            activeSession.put(logModel);
        }
    }

    public Session getActiveSession() {
        return activeSession;
    }

    /**
     * Puts a condition into the active session.
     *
     * @param conditionToBeSetUpdate The condition data
     * @param filter The filter the condition belongs to
     */
    public void putCondition(JSONObject conditionToBeSetUpdate, BootstrapConfiguration.Filter filter) {
        activeSession.putCondition(conditionToBeSetUpdate, filter);
    }

    /**
     * A callback, used to notify the client of a connect event.
     */
    public void onNetworkConnection() {
        // after the connect, be sure that active session is started
        LibLog.i(TAG, "Acme detected network connection.");
        if (activeSession.isLocal()) {
            LibLog.d(TAG, "Active session switching to online mode");
            switchToOnlineMode(activeSession);
        } else {
            LibLog.d(TAG, "Active session flushing packets");
            activeSession.flushPackets();
        }
    }

    /**
     * Clean up. here, we will typically just need to unregister hooks.
     */
    protected void finish() {
        conditionWatcher.unhookAll();
        LibLog.d(TAG, "Finished work for Acme client");
    }

    /**
     * Logs in and blocks until the response arrives. To enqueue the login, consider using {@link #scheduleLogin()}.
     *
     * @param username the user's name
     * @param password the user's password
     * @return the login response; on an API exception a default response with status API_EXCEPTION
     */
    public LoginResponse login(String username, String password) {
        AuthStorage authStorage = DaggerInjector.get().getAuthStorage();
        authStorage.clean();

        ApiResponseCache apiResponseCache = DaggerInjector.get().getApiResponseCache();
        LoginResponse response = null;
        try {
            LoginRequest request = DaggerInjector.get().getLoginRequest();
            boolean differentUser = activeSession.hasDifferentUser(username);
            String initialCondition = differentUser ? ConditionWatcher.getFullCondition().toString() : activeSession.getInitialCondition();
            request.setInitialCondition(initialCondition);
            response = DaggerInjector.get().getApiInterface().login(request, username, password);
            apiResponseCache.setLoginResponse(response);
            if (response.status == LoginResponse.Status.OK) {
                authStorage.setAuth(username, password);
                if (!activeSession.isLocal() && differentUser) {
                    LibLog.d(TAG, "Creating new session as user has changed");
                    activeSession = Session.create(initialCondition);
                }

                activeSession.updateSessionInfo(response, username);
                switchToOnlineMode(activeSession);
                try {
                    loginOfflineSessions(username, password, request);
                } catch (ApiInterface.ApiException e) {
                    LibLog.d(TAG, "Could not update offline sessions: " + e.getMessage());
                }
                finalizeLogin();
            } else {
                if (response.status == LoginResponse.Status.BAD_ENVIRONMENT) {
                    final String errorMessage = "Your device has not been recognized. Consult https://sdk.example/ for more information.";
                    DaggerInjector.get().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // cancelled - need to finish the work we started
                finish();
            }
        } catch (ApiInterface.ApiException e) {
            response = LoginResponse.getDefault();
            response.status = LoginResponse.Status.API_EXCEPTION;
            apiResponseCache.setLoginResponse(response);
            activeSession.setSessionKey(response.sessionKey);
        }

        return response;
    }

    void loginOfflineSessions(final String username, final String password, final LoginRequest request) throws ApiInterface.ApiException {
        DbInterface db = DaggerInjector.get().getDbInterface();
        ApiInterface api = DaggerInjector.get().getApiInterface();
        for (SessionModel localSession : db.getLocalSessions()) {
            LoginResponse loginResponse = api.login(request, username, password);
            if (loginResponse.status == LoginResponse.Status.OK) {
                localSession.setKey(loginResponse.sessionKey);
                db.updateLocalSession(localSession);
            }
        }
    }

    public void switchToOnlineMode(final Session session) {
        switchToOnlineModeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                session.switchToOnlineMode();
            }
        });
    }

    protected abstract void finalizeLogin();

    /**
     * Schedules {@link #login(String, String)}
     */
    public abstract void scheduleLogin();
}
