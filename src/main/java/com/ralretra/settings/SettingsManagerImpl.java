/*
 * Serves the app's settings through the SettingsStore interface, backed by one AppSettings store
 * named "vippie_settings". getInstance builds a single shared instance lazily and upgrades stored
 * settings older than version 2; resetInstance drops it so the next call rebuilds it. Most getters
 * read a Setting's text value and parse it, and fall back to a fixed default when the setting is
 * missing or cannot be parsed. The setters change a value and call writeToFile only when the store
 * reports that it accepted the change. A few video values depend on the Wi-Fi state instead of on
 * stored settings.
 */
package com.ralretra.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.ralretra.VippieApplication;
import com.ralretra.commons.DeviceInfo;
import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipUri;
import com.ralretra.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SettingsManagerImpl implements SettingsStore {
    /**
     * Shared instance, guarded by the class lock in getInstance and resetInstance; null until the
     * first getInstance call and again after resetInstance.
     */
    private static SettingsManagerImpl instance = null;

    /**
     * Backing store that every getter and setter in this class reads or writes; getAppSettings
     * hands out the same object.
     */
    public AppSettings store;

    /**
     * Used for the default ringtone lookups when a ringtone setting cannot be read;
     * getZrtpCacheFile uses its own context parameter instead.
     */
    private Context context;

    private SettingsManagerImpl(Context context) {

        this.context = context;
        store = new AppSettings(context, "vippie_settings");
    }


    /**
     * Creates the instance on first call from the application context, then checks the stored
     * settings version. A missing or non-numeric version code reads as 2, so only a stored number
     * below 2 starts the upgrade: the push registration id is blanked and the version code is set
     * to 2. Because the class lock is held for the whole method, concurrent first calls create and
     * upgrade only one instance.
     */
    public static SettingsManagerImpl getInstance() {
        synchronized (SettingsManagerImpl.class) {
            if (instance == null) {
                instance = new SettingsManagerImpl(VippieApplication.getAppContext());

                final int settingsVersion = instance.getSettingsVersion();

                if (settingsVersion < 2) {
                    Log.d(String.format("SettingsManagerImpl settings version update from %d to %d "
                            , settingsVersion, 2));
                    // Any version below 2 lands here, so this branch is the 1-to-2 step of the
                    // upgrade.
                    if (settingsVersion <= 1) {
                        Log.d("SettingsManagerImpl settings version update 1->2: clearing push registration id");
                        // Assigns the value straight onto the Setting object held by the store.
                        instance.store.getSetting("settings_key_push_reg_id").value = "";
                    }
                    // A failure to set the version is only logged and the instance is still
                    // returned, so the version stays below 2 and the upgrade runs again the next
                    // time an instance is created.
                    try {
                        instance.store.getSetting("settings_key_version_code")
                                .setInt(2);
                    } catch (Exception e) {
                        Log.e("Error on setting Settings Version", e);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Drops the shared instance; the next getInstance builds a fresh one over a new AppSettings
     * and runs the version check again.
     */
    public static void resetInstance() {
        synchronized (SettingsManagerImpl.class) {
            instance = null;
        }
    }


    /**
     * String getters in this pattern return "" when the setting is missing: reading value from a
     * null Setting throws, and the catch turns any exception into the default.
     */
    @Override
    public final String getUserName() {
        try {
            return store.getSetting("settings_key_user_name").value;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final String getPassword() {
        try {
            return store.getSetting("settings_key_password").value;
        } catch (Exception e) {
            return "";
        }

    }

    @Override
    public final String getCallerId() {
        try {
            return store.getSetting("settings_key_display_name").value;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Prefers the US display name and falls back to the general display name when
     * StringUtils.isNull accepts the first; a failure in either read gives "".
     */
    @Override
    public final String getDisplayNameUS() {
        String displayName;
        try {
            displayName = store.getSetting("settings_key_display_name_us").value;
            if (StringUtils.isNull(displayName)) {
                displayName = store.getSetting("settings_key_display_name").value;
            }
            Log.d("SettingsManagerImpl getDisplayNameUS() displayName=" + displayName);
        } catch (Exception e) {
            displayName = "";
        }

        return displayName;
    }

    @Override
    public final String getSipServer() {
        try {
            return store.getSetting("settings_key_sip_server").value;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * A missing or non-numeric port gives the standard SIP port 5060, which getSipUri then leaves
     * out of the domain.
     */
    @Override
    public final int getSipPort() {
        try {
            return Integer.parseInt(store.getSetting("settings_key_sip_port").value);
        } catch (Exception e) {
            return 5060;
        }

    }

    /**
     * A missing or non-numeric presence mode reads as 2.
     */
    @Override
    public final int getSipPresenceMode() {
        try {
            return Integer.parseInt(store.getSetting("settings_key_sip_presence").value);
        } catch (Exception e) {
            return 2;
        }

    }

    /**
     * Used only by getInstance; the fallback of 2 means a store without a version code is taken as
     * current and is not upgraded.
     */
    private int getSettingsVersion() {
        try {
            return Integer.parseInt(store.getSetting("settings_key_version_code").value);
        } catch (Exception e) {
            return 2;
        }

    }

    /**
     * The value is stored URL-encoded by setSipPresenceStatus and decoded here. An unreadable value gives "".
     */
    @Override
    public final String getSipPresenceStatus() {
        try {
            return URLDecoder.decode(store.getSetting("settings_key_sip_presence_status").value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Encodes with UTF-8 so that getSipPresenceStatus can decode it; for example "Out to lunch" is
     * stored as "Out+to+lunch". The file is written only when the store accepts the value.
     */
    @Override
    public final void setSipPresenceStatus(String presence) {

        try {
            presence = URLEncoder.encode(presence, "UTF-8");
            if (store.setStringValue("settings_key_sip_presence_status", presence)) {
                store.writeToFile();
                Log.v("Stored sip-presence");
            } else {
                Log.w("Couldn't store sip-presence");
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, and presence still holds the raw text here because
            // encode threw before the reassignment.
            Log.e("SettingsManagerImpl: error encoding presence " + presence, e);

        }
    }

    /**
     * Publish method 2 means automatic. A missing or unreadable method is logged and also counts
     * as automatic, so only some other stored number means manual.
     */
    @Override
    public final boolean isPresencePublishAutomatic() {
        int publishMethod;
        try {
            publishMethod =
                    Integer.parseInt(store.getSetting("settings_key_sip_presence_publish_method").value);
        } catch (Exception e) {
            Log.w(e);
            publishMethod = 2;
        }

        return publishMethod == 2;
    }

    @Override
    public final String getAuthUserName() {
        try {
            return store.getSetting("settings_key_auth_user_name").value;
        } catch (Exception e) {
            return "";
        }

    }

    @Override
    public final String getOutboundProxy() {
        try {
            return store.getSetting("settings_key_outbound_proxy").value;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Checks the Setting for null instead of catching, so a missing entry gives "" and a present
     * one returns its value unchanged.
     */
    @Override
    public final String getLogSenderEmail() {
        AppSettings.Setting logEmail = store.getSetting("settings_key_log_sender_email");
        return logEmail != null ? logEmail.value : "";
    }

    /**
     * Like the other setters here, writes the file only when setStringValue reports success; a
     * refused value leaves the file untouched and only logs a warning.
     */
    @Override
    public final void setLogSenderEmail(String email) {
        if (store.setStringValue("settings_key_log_sender_email", email)) {
            store.writeToFile();
            Log.v(String.format("LogSenderEmail changed to: %s", email));
        } else {
            Log.w("Couldn't save LogSenderEmail value in settings");
        }
    }

    /**
     * A missing or non-numeric mode gives 1, which isStunEnabled treats as enabled.
     */
    @Override
    public final int getStunMode() {
        try {
            return Integer.parseInt(store.getSetting("settings_key_stun_mode").value);
        } catch (Exception e) {
            return 1;
        }

    }

    /**
     * Stun modes 1 (the SIP domain) and 2 (the stored STUN server) use STUN; any other mode
     * disables it, as PjsipManager.configureNetwork applies them.
     */
    @Override
    public final boolean isStunEnabled() {
        final int stunMode = getStunMode();
        return stunMode == 1 || stunMode == 2;
    }

    @Override
    public final String getStunServer() {
        try {
            return store.getSetting("settings_key_stun_server").value;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Always returns "", whatever is stored.
     */
    @Override
    public final String getRegion() {
        return "";
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other text
     * disables TURN; only a missing setting reaches the catch.
     */
    @Override
    public final boolean isTurnEnabled() {
        try {
            return Boolean.parseBoolean(store.getSetting("settings_key_enabled_turn").value);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Each TURN getter returns its own fixed fallback only when the setting is missing; a stored
     * empty string is returned as it is.
     */
    @Override
    public final String getTurnServer() {
        try {
            return store.getSetting("settings_key_turn_server").value;
        } catch (Exception e) {
            return "turn_disabled";
        }

    }

    @Override
    public final String getTurnRealm() {
        try {
            return store.getSetting("settings_key_turn_realm").value;
        } catch (Exception e) {
            return "VoipTurn";
        }

    }

    @Override
    public final String getTurnUsername() {
        try {
            return store.getSetting("settings_key_turn_username").value;
        } catch (Exception e) {
            return "test";
        }

    }

    @Override
    public final String getTurnPassword() {
        try {
            return store.getSetting("settings_key_turn_password").value;
        } catch (Exception e) {
            return "1234";
        }

    }

    /**
     * A missing setting disables contact rewriting; only "true" in any case enables it.
     */
    @Override
    public final boolean isAllowContactRewrite() {
        try {
            return Boolean.parseBoolean(store.getSetting("settings_key_allow_contact_rewrite").value);
        } catch (Exception e) {
            return false;
        }


    }

    /**
     * A missing or non-numeric call type gives 1.
     */
    @Override
    public final int getDefaultCallType() {
        try {
            return Integer.parseInt(store.getSetting("settings_key_default_call").value);
        } catch (Exception e) {
            return 1;
        }

    }


    /**
     * Maps a stored "true" to TWO and any other stored text to ONE, because parseBoolean never
     * throws; only a missing setting reaches the catch.
     */
    @Override
    public final int getVideoCameraType() {
        try {
            return Boolean.parseBoolean(store.getSetting("settings_key_video_front_camera").value) ?
                    IntConstants.TWO : IntConstants.ONE;
        } catch (Exception e) {
            // Front camera is assumed when the setting cannot be read
            return IntConstants.TWO;
        }


    }

    @Override
    public final boolean isVideoTabletFixEnabled() {
        try {
            return Boolean.parseBoolean(store.getSetting("settings_key_video_tablet_fix").value);
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public final boolean isPreviewHorizontalFixEnabled() {
        try {
            return Boolean.parseBoolean(
                    store.getSetting("settings_key_video_preview_horizontal_flip_fix").value);
        } catch (Exception e) {
            return false;
        }


    }

    /**
     * Depends only on connectivity: 192000 on Wi-Fi and 512000 on other connections; no stored
     * setting is read.
     */
    @Override
    public final int getVideoBitrate() {
        if (VippieApplication.isWifiConnected()) {
            return 192000;
        } else {
            return 512000;
        }
    }

    /**
     * frameRate only selects the size here. Wi-Fi gives 3, which falls to the default branch and
     * yields 352x288; other connections give 2, which yields 176x144. It is not the rate that
     * getVideoFrameRate reports.
     */
    @Override
    public final SipSettings.IntPair getVideoSize() {
        int frameRate = VippieApplication.isWifiConnected() ? 3
                : 2;
        int videoWidth;
        int videoHeight;
        switch (frameRate) {
            case 2:
                videoWidth = 176;
                videoHeight = 144;
                break;
            default:
                videoWidth = 352;
                videoHeight = 288;
                break;
        }

        return new SipSettings.IntPair(videoWidth, videoHeight);
    }

    /**
     * Wi-Fi gives 10 frames per second and other connections give 15.
     */
    @Override
    public final int getVideoFrameRate() {
        return VippieApplication.isWifiConnected() ? 10
                : 15;
    }

    /**
     * A missing setting uses the AppSettings default ringtone; a stored empty string passes
     * through to toRingtoneUri and gives a null Uri.
     */
    @Override
    public final Uri getRingtoneUri() {
        String sndUri;
        try {
            sndUri = store.getSetting("settings_key_ringtone").value;
        } catch (Exception e) {
            sndUri = AppSettings.defaultRingtone(context);
        }

        return toRingtoneUri(sndUri);
    }

    @Override
    public final Uri getSmsRingtoneUri() {

        String sndUri;
        try {
            sndUri = store.getSetting("settings_sms_key_ringtone").value;
        } catch (Exception e) {
            sndUri = AppSettings.defaultSmsRingtone(context);
        }

        return toRingtoneUri(sndUri);

    }

    /**
     * A missing setting enables key tones; any stored text other than "true" disables them.
     */
    @Override
    public final boolean isKeytonesEnabled() {
        boolean isKeytones;

        try {
            isKeytones = Boolean.parseBoolean(store.getSetting("settings_key_keytones").value);
        } catch (Exception e) {
            isKeytones = true;
        }
        return isKeytones;
    }

    @Override
    public final boolean isVibrationEnabled() {
        boolean isVibration;
        try {
            isVibration = Boolean.parseBoolean(store.getSetting("settings_key_vibration").value);
        } catch (Exception e) {
            isVibration = true;
        }
        return isVibration;


    }

    /**
     * No setting moves the ringtone to the voice-call stream, so it plays on the ring stream.
     */
    @Override
    public final boolean isRingtoneOnVoiceStream() {
        return false;
    }

    /**
     * No setting records a running contacts sync, so account removal is never refused for one.
     */
    @Override
    public final boolean isSyncInProgress() {
        return false;
    }

    /**
     * A missing setting leaves Bluetooth off.
     */
    @Override
    public final boolean isBluetoothEnabled() {
        try {
            return Boolean.parseBoolean(store.getSetting("settings_key_bluetooth").value);
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public final int getTransportIndex() {
        // Parses the stored transport code ("0", "01" or "2" parse to the indices 0 to 2). A
        // missing setting gives the code registered for "TLS"; a non-numeric one gives 0.
        try {
            AppSettings.Setting transport = store.getSetting("settings_key_transport");
            return Integer.parseInt(transport != null ? transport.value
                    : SipSettings.TransportNames.transportCode("TLS"));
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * A missing or non-numeric security mode gives 0.
     */
    @Override
    public final int getSecurityMode() {
        try {
            return Integer.parseInt(store.getSetting("settings_key_call_security_mode").value);
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Fixed at 1, that is TWO minus one; no setting is read.
     */
    @Override
    public final int getSessionTimeout() {
        return IntConstants.TWO - 1;
    }

    /**
     * A missing or non-numeric message type gives 0.
     */
    @Override
    public final int getMessageType() {
        int messageType;

        try {
            messageType = Integer.parseInt(store.getSetting("settings_key_message_type").value);
        } catch (Exception e) {
            messageType = 0;
        }

        return messageType;
    }

    /**
     * A missing setting means calls are also added to the native call log.
     */
    @Override
    public final boolean isNativeCallLogEnabled() {
        boolean add2Calllog;
        try {
            add2Calllog = Boolean.parseBoolean(store.getSetting("settings_key_native_calllog").value);
        } catch (Exception e) {
            add2Calllog = true;
        }
        return add2Calllog;
    }

    /**
     * A missing setting means the service starts automatically.
     */
    @Override
    public final boolean isServiceAutoStart() {
        try {
            return Boolean.parseBoolean(store.getSetting("settings_key_service_auto_start").value);
        } catch (Exception e) {
            return true;
        }

    }

    /**
     * A missing or non-numeric DTMF mode gives 0.
     */
    @Override
    public final int getDtmfMode() {
        int dtmf;
        try {
            dtmf = Integer.parseInt(store.getSetting("settings_key_dtmf_mode").value);
        } catch (Exception e) {
            dtmf = 0;
        }
        return dtmf;
    }

    /**
     * Returns null for "" so callers can tell that no ringtone is chosen; any other text is parsed
     * as given. The input must not be null, because equals is called on it.
     */
    private static Uri toRingtoneUri(String sndUri) {
        Uri uri = null;
        if (!sndUri.equals("")) {
            uri = Uri.parse(sndUri);
        }
        return uri;
    }


    @Override
    public final AppSettings getAppSettings() {
        return store;
    }

    /**
     * A missing setting means not registered before; within this class only saveWasRegistered
     * writes it, and it writes true.
     */
    @Override
    public final boolean wasRegistered() {
        boolean wasRegistered;
        AppSettings.Setting wasRegisteredSetting = store.getSetting("settings_key_was_registered");
        if (wasRegisteredSetting != null) {
            wasRegistered = Boolean.parseBoolean(wasRegisteredSetting.value);
        } else {
            wasRegistered = false;
        }
        return wasRegistered;
    }

    /**
     * Records true every time; nothing in this class sets the flag back to false.
     */
    @Override
    public final void saveWasRegistered() {
        final boolean value = true;
        if (store.setBooleanValue("settings_key_was_registered", value)) {
            store.writeToFile();
            Log.v(String.format("wasRegistered changed to: %b", value));
        } else {
            Log.w("Couldn't save wasRegistered value in settings");
        }
    }

    /**
     * Builds the path <cacheDir>/Vippie/zrtp/vippie.zid from the given context and creates the
     * directories as needed. If the cache directory is not writable, zrtpDir stays null and new
     * File(null, name) gives the bare relative path "vippie.zid".
     */
    @Override
    public final File getZrtpCacheFile(Context context) {
        File zrtpDirPath = null;

        // The result is not used; the ZID file always lives in the app cache directory
        Environment.getExternalStorageDirectory().canWrite();
        File cacheDir = context.getCacheDir();
        if (cacheDir.canWrite()) {
            zrtpDirPath = new File(cacheDir.getAbsolutePath() + File.separator + "Vippie");
            if (!zrtpDirPath.exists()) {
                zrtpDirPath.mkdirs();
                Log.d("SettingManagerImpl Create directory " + zrtpDirPath.getAbsolutePath());
            }
        }

        File zrtpDir = null;
        if (zrtpDirPath != null) {
            zrtpDir = new File(zrtpDirPath.getAbsoluteFile() + File.separator + "zrtp");
            zrtpDir.mkdirs();
        }

        return new File(zrtpDir, "vippie.zid");
    }

    /**
     * A missing or unreadable setting falls back to AppSettings.registeredDefault.
     */
    @Override
    public final boolean isRegistered() {
        boolean enabled;
        try {
            enabled = Boolean.parseBoolean(store.getSetting("settings_key_registered").value);
        } catch (Exception e) {
            enabled = AppSettings.registeredDefault;
        }
        return enabled;
    }

    @Override
    public final String getCountryCode() {
        try {
            return store.getSetting("settings_key_country_code").value;
        } catch (Exception e) {
            return "";
        }

    }

    @Override
    public final String getCountryIso() {
        try {
            return store.getSetting("settings_key_country_iso").value;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * A missing setting falls back to AppSettings.firstAvatarCheckDefault.
     */
    @Override
    public final boolean isFirstAvatarCheck() {
        boolean isFirstAvatarCheck;
        try {
            isFirstAvatarCheck =
                    Boolean.parseBoolean(store.getSetting("first_avatar_check").value);
        } catch (Exception e) {
            isFirstAvatarCheck = AppSettings.firstAvatarCheckDefault;
        }
        return isFirstAvatarCheck;
    }

    @Override
    public final String getMyProfileAlc() {
        AppSettings.Setting alc = store.getSetting("my_profile_alc");
        return alc != null ? alc.value : "";
    }

    @Override
    public final void setMyProfileAlc(String alc) {
        if (store.setStringValue("my_profile_alc", alc)) {
            store.writeToFile();
            Log.v("Stored myprofile-alc");

        } else {
            Log.w("Couldn't store myprofile-alc");
        }
    }

    @Override
    public final void setVoicemailAttachmentEmail(String email) {
        if (store.setStringValue("settings_voicemail_attachment_email", email)) {
            store.writeToFile();
            Log.v("Stored voicemail send email");
        } else {
            Log.w("Couldn't store voicemail send email");
        }
    }

    @Override
    public final String getVoicemailAttachmentEmail() {
        AppSettings.Setting voiceMailEmail = store.getSetting("settings_voicemail_attachment_email");
        return voiceMailEmail != null ? voiceMailEmail.value : "";

    }

    /**
     * Needs both the stored flag and an SDK level of at least 8; a missing setting disables push.
     * The result is boxed to match the interface.
     */
    @Override
    public final Boolean isPushNotificationsEnabled() {
        boolean enabled;
        AppSettings.Setting setting = store.getSetting("settings_key_push_notifications");
        if (setting != null) {
            enabled =
                    Boolean.parseBoolean(setting.value)
                            && DeviceInfo.getSdkVersion() >= 8;
        } else {
            enabled = false;
        }
        return enabled;
    }

    @Override
    public final Boolean isPopUpNotificationsEnabled() {
        boolean popUpNotifications;
        AppSettings.Setting setting = store.getSetting("settings_key_pop_up_notifications");
        if (setting != null) {
            popUpNotifications = Boolean.parseBoolean(setting.value);
        } else {
            popUpNotifications = false;
        }
        return popUpNotifications;
    }

    @Override
    public final boolean isMyProfileAvatarFirstCheck() {
        AppSettings.Setting firstCheck = store.getSetting("my_profile_av_first_check");
        return firstCheck != null ? Boolean.parseBoolean(firstCheck.value)
                : false;
    }

    @Override
    public final String getRegistrationUsername() {
        AppSettings.Setting registrationUsername = store.getSetting("settings_key_registration_username");
        return registrationUsername != null ? registrationUsername.value : "";
    }

    @Override
    public final boolean isIntroShown() {
        boolean isIntroShown;
        AppSettings.Setting settingWasIntro = store.getSetting("was_intro");
        if (settingWasIntro != null) {
            isIntroShown = Boolean.parseBoolean(settingWasIntro.value);
        } else {
            isIntroShown = false;
        }
        return isIntroShown;
    }

    @Override
    public final void setVoicemailEnabled(boolean enabled) {
        if (store.setBooleanValue("settings_voicemail_enabled", enabled)) {
            store.writeToFile();
            Log.v("Saved voicemail enabled");
        } else {
            Log.w("Couldn't save voicemail enabled");
        }
    }

    /**
     * Unlike most flags here, a missing voicemail setting counts as enabled.
     */
    @Override
    public final boolean isVoicemailEnabled() {
        boolean isVoicemailEnabled;
        AppSettings.Setting voicemailSetting = store.getSetting("settings_voicemail_enabled");
        if (voicemailSetting != null) {
            isVoicemailEnabled = Boolean.parseBoolean(voicemailSetting.value);
        } else {
            isVoicemailEnabled = true;
        }
        return isVoicemailEnabled;
    }

    /**
     * A missing setting gives the name "vippie".
     */
    @Override
    public final String getResellerDialerName() {
        AppSettings.Setting dialerName = store.getSetting("reseller_dialer_name");
        return dialerName != null ? dialerName.value : "vippie";
    }

    /**
     * Builds an HTTP Basic header from username:password, each "" when missing; for example user
     * "u1" and password "p1" give "Basic dTE6cDE=". NO_WRAP keeps the encoding on one line, and
     * getBytes uses the platform default charset.
     */
    @Override
    public final String getUserAuthorizationHeader() {
        String credentials = String.format("%s:%s", getUserName(), getPassword());
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Same Basic scheme, but built from the fixed client id and secret literals instead of the
     * user's credentials.
     */
    @Override
    public final String getClientAuthorizationHeader() {
        final String clientCredentials = "CLIENT_USER" + ':' + "CLIENT_SECRET";
        return "Basic " + Base64.encodeToString(clientCredentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case.
     */
    @Override
    public final boolean isForcedTurn() {
        boolean isForcedTurn =
                Boolean.parseBoolean(store.getSetting("settings_key_forced_turn").value);
        return isForcedTurn;
    }

    @Override
    public final void setServerAddress(String server) {
        if (store.setStringValue("settings_key_sip_server", server)) {
            store.writeToFile();
            Log.v("Stored sip server");

        } else {
            Log.w("Couldn't store sip server");
        }
    }

    /**
     * Composes the account SIP URI from the stored user, server, port and display name. The port
     * is appended only when it differs from 5060: server "host" with port 5080 gives the domain
     * "host:5080", while 5060 leaves "host". The last obtain argument is passed as "".
     */
    @Override
    public final SipUri getSipUri() {
        String user = getUserName();
        String domain = getSipServer();
        int port = getSipPort();
        String display = getCallerId();

        if (port != 5060) {
            domain += ":" + port;
        }

        SipUri uri = SipUri.obtain(user, domain, display, "");
        return uri;
    }

    @Override
    public final boolean isShowRegistrationIcon() {
        return Boolean.parseBoolean(
                store.getSetting("settings_key_show_registration_icon").value);
    }


    @Override
    public final String getMyProfileName() {
        try {
            return store.getSetting("my_profile_name").value;
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * A missing or non-numeric tab index gives AppSettings.defaultLastTab.
     */
    @Override
    public final int getLastSelectedTab() {
        try {
            return Integer.parseInt(store.getSetting("last_tab_selected").value);
        } catch (Exception e) {
            return AppSettings.defaultLastTab;
        }
    }

    // Integer constants standing in for enum values
    public static final class IntConstants {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
        /**
         * Holds the four constants in ascending order.
         */
        private static final int[] VALUES = {
                ONE, TWO, THREE, FOUR,
        };

        /**
         * The constructor is protected and the class is final, so only code in this package can
         * create an instance.
         */
        protected IntConstants() {
        }

    }
}
