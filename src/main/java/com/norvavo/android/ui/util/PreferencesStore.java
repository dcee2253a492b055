/*
 * Reads and writes SDK settings in a private SharedPreferences file: the launch count and previous
 * app version, a stored username and password, a splash message kept as JSON, a tutorial flag, a
 * device identifier and the cellular upload switch. Launch-count and credential writes are
 * submitted to the supplied ExecutorService and return at once. The other setters commit on the
 * calling thread. Getters read straight from the preferences object and supply a default when a
 * key is absent.
 */
package com.norvavo.android.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.norvavo.android.common.AppInfo;
import com.norvavo.android.protocol.model.SplashMessage;
import com.norvavo.android.util.Strings;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesStore {

    private static final String TAG = PreferencesStore.class.getSimpleName();

    private final static String PREF_FILE_NAME = "sdk.preferences";

    private static final String LAUNCH_COUNT = "launchCount";
    private static final String PREV_VERSION = "prevVersion";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String APPLAUSE_SPLASH = "ApplauseSplash";

    private static final String HAS_SEEN_TUTORIAL = "HAS_SEEN_TUTORIAL";

    private static final String DEVICE_ID = "deviceID";

    private static final String UPLOAD_CELLULAR = "cellularUpload";

    private final AppInfo appInfo;
    private final SharedPreferences sharedPreferences;
    private final ExecutorService executorService;
    private final Context context;

    public PreferencesStore(Context context, AppInfo appInfo, ExecutorService executorService) {
        this.context = context;
        this.appInfo = appInfo;
        this.executorService = executorService;
        sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getLaunchCount() {
        return sharedPreferences.getInt(LAUNCH_COUNT, 0);
    }

    public int getCurrentVersion() {
        return appInfo.getVersion().getNumber();
    }

    /**
     * With no stored value, the current version is returned, so on a first launch the previous and
     * current versions compare equal.
     */
    public int getPreviousVersion() {
        int currentVersion = getCurrentVersion();
        return sharedPreferences.getInt(PREV_VERSION, currentVersion);
    }

    /**
     * The write runs on the executor, so a getLaunchCount or getPreviousVersion call made right
     * after this may still see the old values.
     */
    public void putLaunchCountAndVersion(final int launchCount, final int version) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                putLaunchCountAndVersionImpl(launchCount, version);
            }
        });
    }

    private void putLaunchCountAndVersionImpl(int launchCount, int version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LAUNCH_COUNT, launchCount);
        editor.putInt(PREV_VERSION, version);
        // commit blocks until the write finishes; that wait happens on the executor thread rather
        // than the caller's.
        editor.commit();
    }

    public String getUsername() {
        return sharedPreferences.getString(USERNAME, "");
    }

    public String getPassword() {
        return sharedPreferences.getString(PASSWORD, "");
    }

    public void cleanUsernameAndPassword() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                cleanUsernameAndPasswordImpl();
            }
        });
    }

    private void cleanUsernameAndPasswordImpl() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(USERNAME);
        editor.remove(PASSWORD);
        editor.commit();
    }

    public void putUsernameAndPassword(final CharSequence username, final CharSequence password) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                putUsernameAndPasswordImpl(username, password);
            }
        });
    }

    /**
     * The username must be non-null and is always stored. An empty or null password keeps the
     * stored one when the username is unchanged, and removes it when the username differs.
     * Example: with stored user "a" and password "p", calling with ("a", "") keeps "p", while
     * ("b", "") removes it. getUsername reads the old value, because the editor has not committed
     * yet.
     */
    public void putUsernameAndPasswordImpl(CharSequence username, CharSequence password) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USERNAME, username.toString());

        if (!TextUtils.isEmpty(password)) {
            editor.putString(PASSWORD, password.toString());
        } else if (!username.toString().equals(getUsername())) {
            editor.remove(PASSWORD);
        }
        editor.commit();
    }

    /**
     * A missing or empty value, or one that fails to parse as JSON, yields a fresh SplashMessage
     * instead of an exception.
     */
    public SplashMessage getSplashMessage() {
        final String splashJsonStr = sharedPreferences.getString(APPLAUSE_SPLASH, null);
        final SplashMessage splashMessage;

        if (TextUtils.isEmpty(splashJsonStr)) {
            splashMessage = new SplashMessage();
        } else {
            try {
                splashMessage = SplashMessage.fromJson(new JSONObject(splashJsonStr));
            } catch (JSONException e) {
                // If we have an issue parsing, just return an empty splash message
                return new SplashMessage();
            }
        }

        return splashMessage;
    }

    public void putSplashMessage(final SplashMessage splashMessage) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // splashMessage must be non-null; getSplashMessage parses back the JSON text written here.
        editor.putString(APPLAUSE_SPLASH, splashMessage.toJson().toString());
        editor.commit();
    }

    public void putSeenTutorial(final boolean hasSeen) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HAS_SEEN_TUTORIAL, hasSeen);
        editor.commit();
    }

    public boolean getSeenTutorial() {
        return sharedPreferences.getBoolean(HAS_SEEN_TUTORIAL, false);
    }

    /**
     * The id is created once and then reused. The first call passes the platform's ANDROID_ID
     * through Strings.md5Hex, or uses Strings.randomString when that setting is null, and commits
     * the result. Later calls return the stored value, even if ANDROID_ID changes.
     */
    public String getDeviceId() {
        String deviceId = sharedPreferences.getString(DEVICE_ID, null);
        if (deviceId == null) {
            ContentResolver contentResolver = context.getContentResolver();
            String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                deviceId = Strings.randomString();
            } else {
                deviceId = Strings.md5Hex(androidId);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(DEVICE_ID, deviceId);
            editor.commit();
        }
        return deviceId;
    }

    public boolean uploadViaCellular() {
        // Defaults to true, so cellular uploads are allowed until setUploadViaCellular(false) is
        // stored.
        return sharedPreferences.getBoolean(UPLOAD_CELLULAR, true);
    }

    public void setUploadViaCellular(boolean uploadViaCellular) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(UPLOAD_CELLULAR, uploadViaCellular);
        editor.commit();
        Log.d(TAG, "Setting Wi-Fi only setting to " + uploadViaCellular);
    }

}
