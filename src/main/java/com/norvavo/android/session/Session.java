/*
 * Tracks one logging session. It starts with a random key marked by a local prefix, writes models
 * to the database on a background executor, and batches them into packets that the uploader sends.
 * Each stored model adds its type's weight; once the total reaches 200, or a minute has passed
 * since the last upload, a new packet is started and an upload is triggered. Going online logs in
 * with stored credentials, falling back to an anonymous account, and swaps the local key for the
 * server's. Pending packets are then flushed if the bootstrap permission allows logging.
 */
package com.norvavo.android.session;

import android.text.TextUtils;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.db.DbInterface;
import com.norvavo.android.executors.DatabaseExecutor;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.model.BaseModel;
import com.norvavo.android.model.ConditionModel;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.ApiResponseCache;
import com.norvavo.android.protocol.login.LoginRequest;
import com.norvavo.android.protocol.login.LoginResponse;
import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.protocol.model.Permission;
import com.norvavo.android.session.packet.PacketUploader;
import com.norvavo.android.util.Strings;

import org.json.JSONObject;

public class Session {
    public static final String SESSION_LOCAL_PREFIX = "$local$";
    public static final String TAG = Session.class.getSimpleName();

    /**
     * Starts at construction time, so the first time-based upload can happen one minute after the
     * session is created.
     */
    long lastPostTime = System.currentTimeMillis();
    long storedItemsWeight = 0;

    PacketUploader packetUploader;
    ApiResponseCache apiResponseCache;
    DbInterface dao;
    AuthStorage authStorage;
    DatabaseExecutor dbExecutor;


    String sessionKey;
    String user;

    Session() {
        DaggerInjector.get().inject(this);
        sessionKey = generateLocalSessionKey();
        user = "";
    }

    public static Session create(String initialCondition) {
        Session session = new Session();
        // The database session is opened under the local key; updateSessionInfo later passes the
        // server key to updateCurrentSessionKey.
        session.dao.startNewSession(session.sessionKey, initialCondition);
        return session;
    }

    public synchronized boolean put(final BaseModel model) {
        final Session that = this;
        boolean retVal = false;
        // Returns true as soon as the model is queued, before it is written. A null model, or a
        // bootstrap permission that cannot log, returns false and stores nothing.
        if (getBootstrap().permission.canLog() && model != null) {
            retVal = true;

            dbExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The model is written before the threshold check, so the model that crosses
                    // the limit is already stored when a new packet is started.
                    that.dao.put(model);
                    triggerUploadIfNeeded(model.getModelType());
                }
            });

        }

        return retVal;
    }

    void triggerUploadIfNeeded(BaseModel.Type modelType) {
        long currentTime = System.currentTimeMillis();
        // Upload once a minute has passed or enough weight has piled up
        boolean shouldTrigger = currentTime - lastPostTime >= 60000;

        // Example: with weight 150 stored, a model of weight 60 brings the total to 210. That is
        // at least 200, so an upload fires and the total resets to 0, even if less than a minute
        // has passed.
        storedItemsWeight += modelType.getWeight();

        shouldTrigger |= storedItemsWeight >= 200;

        if (shouldTrigger) {
            LibLog.v(TAG, "Packet ready to upload");

            lastPostTime = currentTime;

            dao.startNewPacket();

            packetUploader.trigger();

            storedItemsWeight = 0;
        }
    }

    public boolean switchToOnlineMode() {
        LibLog.v(TAG, "Switching to ONLINE mode ");
        if (isLocal()) {
            loginLocalSession();
        }
        Permission permission = DaggerInjector.get().getBootstrapPermission();
        // isLocal is checked again because the login above may have replaced the local key; if
        // login failed, the key stays local and nothing is flushed.
        if (!isLocal() && permission.canLog()) {
            flushPackets();
        }

        return true;
    }

    public void updateSessionInfo(LoginResponse response, String user) {
        this.sessionKey = response.sessionKey;
        this.user = user;
        dao.updateCurrentSessionKey(response.sessionKey);
    }

    public boolean loginLocalSession() {
        try {
            LoginRequest loginRequest = DaggerInjector.get().getLoginRequest();
            loginRequest.setInitialCondition(dao.getCurrentSession().getInitialCondition());
            LoginResponse loginResponse = DaggerInjector.get().getApiInterface().login(loginRequest, authStorage.getUsername(), authStorage.getPassword());
            // Any status other than OK or BAD_CREDENTIALS, or an ApiException, returns false and
            // leaves the local key in place.
            if (loginResponse.status == LoginResponse.Status.OK) {
                updateSessionInfo(loginResponse, authStorage.getUsername());
            } else if (loginResponse.status == LoginResponse.Status.BAD_CREDENTIALS) {
                // Fall back to an anonymous login
                LoginResponse loginResponse2 = DaggerInjector.get().getApiInterface().login(loginRequest, "anonymous@sdk.example", "");
                if (loginResponse2.status == LoginResponse.Status.OK) {
                    // On anonymous success the stored username is still recorded as the user.
                    updateSessionInfo(loginResponse2, authStorage.getUsername());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (ApiInterface.ApiException e) {
            return false;
        }

        return true;
    }

    public void flushPackets() {
        packetUploader.trigger();
    }

    public void putCondition(JSONObject lastCondition, BootstrapConfiguration.Filter filter) {
        if (getBootstrap().getConfiguration().getConditionFilter().contains(filter)) {
            ConditionModel conditionModel = new ConditionModel();
            conditionModel.setData(lastCondition);

            put(conditionModel);
        }
    }


    public static String generateLocalSessionKey() {
        return SESSION_LOCAL_PREFIX + Strings.randomString();
    }

    public boolean isLocal() {
        return sessionKey.startsWith(SESSION_LOCAL_PREFIX);
    }

    public void setSessionKey(String sessionKey) {
        if (TextUtils.isEmpty(sessionKey)) {
            LibLog.e(TAG, "Cannot set session key to empty one");
        } else {
            this.sessionKey = sessionKey;
        }
    }

    public Bootstrap getBootstrap() {
        return apiResponseCache.getBootstrap();
    }

    public String getUser() {
        return user;
    }

    public boolean hasEmptyUser() {
        return TextUtils.isEmpty(user);
    }

    public boolean hasDifferentUser(String username) {
        return !user.equalsIgnoreCase(username);
    }

    public String getInitialCondition() {
        return dao.getCurrentSession().getInitialCondition();
    }
}
