/*
 * Keeps the app's named settings in memory, each a typed text value with a default, and stores
 * them in a private key=value file. The first time the file is missing, values come from the
 * default SharedPreferences instead. The constructor fills the map with defaults and then overlays
 * the file, so a new object already holds the last saved state. Callers read or change a Setting
 * through getSetting, setStringValue or setBooleanValue and call save to write the whole map back
 * to the file. loadFromPreferences and saveToPreferences copy only settings marked persistent
 * between the map and a SharedPreferences instance.
 */
package com.ralretra.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.util.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class AppSettings {
    /**
     * Public defaults that the constructor also uses, so other code can compare a setting with the
     * value it starts from; each is fixed once when the class loads.
     */
    public static final String defaultTransport = SipSettings.TransportNames.transportCode("TLS");
    public static final String defaultBalanceUrl = DeviceInfo.accountType;
    public static final Boolean registeredDefault = false;
    public static final Boolean firstAvatarCheckDefault = true;
    public static final int defaultLastTab = DeviceInfo.defaultTab.index;

    /**
     * Used to open the settings file and to look up ringtone resources; the constructor calls
     * getResources on it, so it must not be null.
     */
    private Context     context  = null;
    /**
     * Name of the file inside the app's private file storage, opened through openFileInput and
     * openFileOutput.
     */
    private String      fileName = null;
    /**
     * Keyed by the same text as each Setting's key; loadFromFile looks values up by map key, while
     * writeToFile and the preference methods use setting.key, so the two must match.
     */
    Map<String, Setting> settings;


    public AppSettings(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        settings = new HashMap<String, Setting>();
        settings.put("settings_key_user_name", new Setting("settings_key_user_name", ""));
        settings.put("settings_key_password", new Setting("settings_key_password", ""));
        settings.put("settings_key_msisdn", new Setting("settings_key_msisdn", ""));
        // The byte argument is not stored; it only selects the constructor that makes a string
        // setting non-persistent, so this value lives in the file but never moves to or from
        // SharedPreferences.
        settings.put("settings_key_sip_instance", new Setting("settings_key_sip_instance", "", (byte)0));
        // A single int argument gives a TYPE_INT setting that is non-persistent, here with default
        // 0.
        settings.put("settings_key_reg_id", new Setting("settings_key_reg_id", 0));
        settings.put("settings_key_country_code", new Setting("settings_key_country_code", ""));
        settings.put("settings_key_country_iso", new Setting("settings_key_country_iso", ""));
        settings.put("settings_key_display_name", new Setting("settings_key_display_name", ""));
        settings.put("settings_key_display_name_us", new Setting("settings_key_display_name_us", ""));
        settings.put("settings_key_sip_server", new Setting("settings_key_sip_server", ""));
        settings.put("settings_disable_auto_server", new Setting("settings_disable_auto_server", false));
        settings.put("settings_force_custom_server", new Setting("settings_force_custom_server", false));
        // The type code 1 is TYPE_STRING, so the port is held as the text "5060", saved with
        // putString and changed through setStringValue; setBooleanValue rejects it.
        settings.put("settings_key_sip_port", new Setting("settings_key_sip_port", 1, 5060));
        settings.put("settings_key_sip_tunnel_port", new Setting("settings_key_sip_tunnel_port", 1, 1305));
        settings.put("settings_key_sip_tunnel_remote_port", new Setting("settings_key_sip_tunnel_remote_port", 1, 6060));
        settings.put("settings_key_sip_tunnel_local_id", new Setting("settings_key_sip_tunnel_local_id", "tunnel-host.example"));
        settings.put("settings_key_sip_tunnel_remote_ip", new Setting("settings_key_sip_tunnel_remote_ip", "tunnel-host.example"));
        settings.put("settings_key_tunnel_ids", new Setting("settings_key_tunnel_ids", ""));
        settings.put("settings_key_tunnel_use_next", new Setting("settings_key_tunnel_use_next", false));
        // Type code 3 is TYPE_INT, so this persistent setting is read with getInt and written with
        // putInt.
        settings.put("settings_key_tunnel_current", new Setting("settings_key_tunnel_current", 3, 0));
        settings.put("settings_key_complex_connection_info", new Setting("settings_key_complex_connection_info", ""));
        settings.put("settings_key_vsl_last_successfull_con", new Setting("settings_key_vsl_last_successfull_con", ""));
        settings.put("settings_key_sip_presence", new Setting("settings_key_sip_presence", 1, 2));
        settings.put("settings_key_sip_presence_status", new Setting("settings_key_sip_presence_status", ""));
        settings.put("settings_key_sip_presence_publish_method", new Setting("settings_key_sip_presence_publish_method", 1, 2));
        settings.put("settings_key_auth_user_name", new Setting("settings_key_auth_user_name", ""));
        settings.put("settings_key_outbound_proxy", new Setting("settings_key_outbound_proxy", ""));
        settings.put("settings_key_stun_mode", new Setting("settings_key_stun_mode", 1, 1));
        settings.put("settings_key_stun_server", new Setting("settings_key_stun_server", ""));
        settings.put("settings_key_enabled_ice", new Setting("settings_key_enabled_ice", true));
        settings.put("settings_key_enabled_turn", new Setting("settings_key_enabled_turn", false));
        settings.put("settings_key_turn_server", new Setting("settings_key_turn_server", "turn_disabled"));
        settings.put("settings_key_turn_realm", new Setting("settings_key_turn_realm", "VoipTurn"));
        settings.put("settings_key_turn_username", new Setting("settings_key_turn_username", "test"));
        settings.put("settings_key_turn_password", new Setting("settings_key_turn_password", "1234"));
        settings.put("settings_key_allow_contact_rewrite", new Setting("settings_key_allow_contact_rewrite", false));
        settings.put("settings_key_default_call", new Setting("settings_key_default_call", 1, 1));
        settings.put("settings_key_video_front_camera", new Setting("settings_key_video_front_camera", true));
        settings.put("settings_key_video_tablet_fix", new Setting("settings_key_video_tablet_fix", false));
        settings.put("settings_key_video_preview_horizontal_flip_fix", new Setting("settings_key_video_preview_horizontal_flip_fix", false));
        settings.put("settings_key_video_bps", new Setting("settings_key_video_bps", 1, 192000));
        settings.put("settings_key_video_res", new Setting("settings_key_video_res", 1, 3));
        settings.put("settings_key_video_fps", new Setting("settings_key_video_fps", 1, 10));
        // Worked out once, at construction, from resources or the system; it can be null, and a
        // null value is written to the file as the text "null" by string concatenation and read
        // back as that text.
        settings.put("settings_key_ringtone", new Setting("settings_key_ringtone", defaultRingtone(context)));
        settings.put("settings_sms_key_ringtone", new Setting("settings_sms_key_ringtone", defaultSmsRingtone(context)));
        settings.put("settings_key_keytones", new Setting("settings_key_keytones", true));
        settings.put("settings_key_vibration", new Setting("settings_key_vibration", true));
        settings.put("settings_key_bluetooth", new Setting("settings_key_bluetooth", false));
        settings.put("settings_key_ec", new Setting("settings_key_ec", true));
        settings.put("settings_key_voice", new Setting("settings_key_voice", ""));
        settings.put("settings_voicemail_enabled", new Setting("settings_voicemail_enabled", true));
        settings.put("settings_key_transport", new Setting("settings_key_transport", defaultTransport));
        settings.put("settings_key_call_security_mode", new Setting("settings_key_call_security_mode", "0"));
        settings.put("settings_key_message_type", new Setting("settings_key_message_type", 1, 0));
        settings.put("settings_key_native_call_mode", new Setting("settings_key_native_call_mode", 1, 0));
        settings.put("settings_key_service_auto_start", new Setting("settings_key_service_auto_start", true));
        settings.put("settings_key_G729", new Setting("settings_key_G729", true));
        settings.put("settings_key_G722_16000", new Setting("settings_key_G722_16000", true));
        settings.put("settings_key_PCMU_8000", new Setting("settings_key_PCMU_8000", true));
        settings.put("settings_key_PCMA_8000", new Setting("settings_key_PCMA_8000", true));
        settings.put("settings_key_SILK_8000", new Setting("settings_key_SILK_8000", true));
        settings.put("settings_key_SILK_12000", new Setting("settings_key_SILK_12000", false));
        settings.put("settings_key_SILK_16000", new Setting("settings_key_SILK_16000", false));
        settings.put("settings_key_SILK_24000", new Setting("settings_key_SILK_24000", false));
        settings.put("settings_key_GSM_8000", new Setting("settings_key_GSM_8000", true));
        settings.put("settings_key_AMR_8000_1", new Setting("settings_key_AMR_8000_1", true));
        settings.put("settings_key_AMR_WB_16000_1", new Setting("settings_key_AMR_WB_16000_1", false));
        settings.put("settings_key_speex_16000", new Setting("settings_key_speex_16000", false));
        settings.put("settings_key_speex_8000", new Setting("settings_key_speex_8000", true));
        settings.put("settings_key_iLBC_8000", new Setting("settings_key_iLBC_8000", false));
        settings.put("settings_key_H264_116", new Setting("settings_key_H264_116", true));
        settings.put("settings_key_H264_117", new Setting("settings_key_H264_117", false));
        settings.put("settings_key_H263_1998_115", new Setting("settings_key_H263_1998_115", false));
        settings.put("settings_key_H263_34", new Setting("settings_key_H263_34", false));
        settings.put("settings_key_activation_code", new Setting("settings_key_activation_code", ""));
        settings.put("settings_key_sms_activation_code", new Setting("settings_key_sms_activation_code", ""));
        settings.put("settings_key_sms_activation_code_is_read", new Setting("settings_key_sms_activation_code_is_read", true));
        settings.put("settings_key_operator_code", new Setting("settings_key_operator_code", ""));
        settings.put("settings_key_activation_timestamp", new Setting("settings_key_activation_timestamp", "0"));
        settings.put("settings_key_activation_prefix_url", new Setting("settings_key_activation_prefix_url", ""));
        settings.put("settings_key_activation_prefix_url_backup", new Setting("settings_key_activation_prefix_url_backup", ""));
        settings.put("settings_key_dtmf_mode", new Setting("settings_key_dtmf_mode", 1, 0));
        settings.put("settings_key_native_calllog", new Setting("settings_key_native_calllog", true));
        // With only a key the setting is a non-persistent boolean that starts as "false".
        settings.put("settings_key_was_registered", new Setting("settings_key_was_registered"));
        settings.put("settings_key_first_run", new Setting("settings_key_first_run", true));
        settings.put("settings_key_first_payment", new Setting("settings_key_first_payment", true));
        settings.put("settings_key_last_activated_username", new Setting("settings_key_last_activated_username", "settings_key_last_activated_username"));
        settings.put("settings_key_advertisement_url", new Setting("settings_key_advertisement_url", ""));
        settings.put("settings_key_balance_url", new Setting("settings_key_balance_url", defaultBalanceUrl));
        settings.put("settings_key_log_sender_email", new Setting("settings_key_log_sender_email", "", (byte) 0));
        settings.put("settings_key_registered", new Setting("settings_key_registered", registeredDefault.booleanValue()));
        settings.put("first_avatar_check", new Setting("first_avatar_check", firstAvatarCheckDefault.booleanValue()));
        settings.put("own_msisdn_prefix", new Setting("own_msisdn_prefix", ""));
        settings.put("settings_key_callthru_enabled", new Setting("settings_key_callthru_enabled", true));
        settings.put("settings_key_callthru_number", new Setting("settings_key_callthru_number", ""));
        settings.put("my_profile_alc", new Setting("my_profile_alc", ""));
        settings.put("settings_key_auto_answer_audio", new Setting("settings_key_auto_answer_audio", false));
        settings.put("settings_key_auto_answer_video", new Setting("settings_key_auto_answer_video", false));
        settings.put("settings_key_status_bar_custom_text", new Setting("settings_key_status_bar_custom_text", ""));
        settings.put("settings_voicemail_attachment_email", new Setting("settings_voicemail_attachment_email", ""));
        settings.put("settings_key_facebook_token", new Setting("settings_key_facebook_token", "", (byte) 0));
        settings.put("settings_key_facebook_expires", new Setting("settings_key_facebook_expires", 0));
        settings.put("settings_key_was_sms_send", new Setting("settings_key_was_sms_send"));
        settings.put("settings_key_push_notifications", new Setting("settings_key_push_notifications", true));
        settings.put("settings_key_pop_up_notifications", new Setting("settings_key_pop_up_notifications", false));
        settings.put("my_profile_av_first_check", new Setting("my_profile_av_first_check", false));
        settings.put("my_profile_set_from_register", new Setting("my_profile_set_from_register", false));
        settings.put("settings_key_push_reg_id", new Setting("settings_key_push_reg_id", ""));
        settings.put("last_contacts_verify", new Setting("last_contacts_verify", ""));
        settings.put("settings_key_activation_code_md5", new Setting("settings_key_activation_code_md5", ""));
        settings.put("settings_key_activation_code_mode", new Setting("settings_key_activation_code_mode", 3, -1));
        settings.put("settings_key_registration_username", new Setting("settings_key_registration_username", ""));
        settings.put("settings_voicemail_attachment_email_checked", new Setting("settings_voicemail_attachment_email_checked", false));
        settings.put("my_profile_email", new Setting("my_profile_email", ""));
        settings.put("was_intro", new Setting("was_intro", false));
        settings.put("was_promotion", new Setting("was_promotion", false));
        settings.put("launch_counter", new Setting("launch_counter", 0));
        settings.put("key_first_launch_date", new Setting("key_first_launch_date", "0", (byte) 0));
        settings.put("feedback_request_shown", new Setting("feedback_request_shown"));
        // Here 1 is the default of a non-persistent int setting, not a type code as in the
        // three-argument form.
        settings.put("settings_key_version_code", new Setting("settings_key_version_code", 1));
        settings.put("reseller_dialer_name", new Setting("reseller_dialer_name", "vippie", (byte) 0));
        settings.put("activated", new Setting("activated"));
        settings.put("settings_key_forced_turn", new Setting("settings_key_forced_turn", false));
        settings.put("currency_symbol", new Setting("currency_symbol", "$"));
        settings.put("settings_key_show_registration_icon", new Setting("settings_key_show_registration_icon", false));
        settings.put("currency_on_left", new Setting("currency_on_left", true));
        settings.put("currency_fraction_digits", new Setting("currency_fraction_digits", 3, 2));
        settings.put("my_profile_name", new Setting("my_profile_name", ""));
        settings.put("last_tab_selected", new Setting("last_tab_selected", 3, defaultLastTab));
        // Must come after every default is registered, so that file values replace defaults;
        // settings absent from the file keep their defaults, and file keys not registered above
        // are skipped.
        loadFromFile();
    }

    /** The setting of {@link AppSettings}. */
    public static final class Setting {
        /**
         * Type codes; the constructor calls above pass the raw numbers 1 and 3 for TYPE_STRING and
         * TYPE_INT.
         */
        static final int TYPE_STRING = 1;
        static final int TYPE_BOOL = 2;
        static final int TYPE_INT = 3;

        /**
         * Always text: booleans as "true" or "false", ints in decimal. It is public and can be
         * assigned without any check of type, as loadFromFile does.
         */
        public String value;
        /**
         * defaultValue is the fallback for loadFromPreferences when a key is absent from the
         * preferences.
         */
        String defaultValue, key;
        int type;
        /** Only persistent settings are read from and written to the {@link SharedPreferences}.
         * @see AppSettings#loadFromPreferences(SharedPreferences)
         * @see AppSettings#saveToPreferences(SharedPreferences) */
        boolean persistent = true;
        /**
         * The argument shape picks type and persistence: key alone, key with an int, and key with
         * a string and a byte make file-only settings; key with type code and int, key with a
         * string, and key with a boolean make persistent ones.
         */
        Setting(String key) {init(key, TYPE_BOOL, "false"); persistent = false;}
        Setting(String key, int defaultValue) {init(key, TYPE_INT, String.valueOf(defaultValue)); persistent = false;}
        /**
         * The type code is not checked; a code other than 1, 2 or 3 would be passed over by both
         * switch statements in the preference methods.
         */
        Setting(String key, int type, int defaultValue) {init(key, type, String.valueOf(defaultValue));}
        Setting(String key, String defaultValue) {init(key, TYPE_STRING, defaultValue);}
        Setting(String key, String defaultValue, byte t) {init(key, TYPE_STRING, defaultValue); persistent = false;}
        Setting(String key, boolean defaultValue) {init(key, TYPE_BOOL, String.valueOf(defaultValue));}

        /** Set the value of this setting as boolean.
         * @param value The value to set. */
        public final void setBoolean(boolean value) {this.value = String.valueOf(value);}

        /** Set the value of this setting as integer.
         * @param value The value to set. */
        public final void setInt(int value) {this.value = String.valueOf(value);}

        /**
         * The value starts equal to the default.
         */
        private void init(String key, int type, String defaultValue) {
            this.key = key;
            this.type = type;
            this.defaultValue = defaultValue;
            value = defaultValue;
        }
    } //Setting

    /**
     * Writes the file only; SharedPreferences change only through saveToPreferences.
     */
    public final void save() {
        writeToFile();
    }

    /**
     * Returns the object held in the map, so changing its value is seen by a later save; returns
     * null for a name that was never registered.
     */
    public final Setting getSetting(String name) {
        return settings.get(name);
    }

    /** Set the value of a string setting.
     * @param name The name of the setting to set.
     * @param value The value to set.
     * @return If the setting was changed. */
    public final boolean setStringValue(String name, String value) {
        Setting setting = settings.get(name);

        // Reports failure instead of throwing: setStringValue("settings_key_vibration", "x")
        // returns false because that setting is TYPE_BOOL, while
        // setStringValue("settings_key_sip_port", "5061") succeeds because its type code is 1.
        if (setting == null || setting.type != Setting.TYPE_STRING) return false;
        setting.value = value;
        return true;
    }

    /** Set the value of a boolean setting.
     * @param name The name of the setting to set.
     * @param value The value to set.
     * @return If the setting was changed. */
    public final boolean setBooleanValue(String name, boolean value) {
        Setting setting = settings.get(name);

        // Same check as setStringValue: an unknown name or a non-boolean setting leaves the map
        // unchanged and returns false.
        if (setting == null || setting.type != Setting.TYPE_BOOL) return false;
        setting.setBoolean(value);
        return true;
    }

    public final void loadFromPreferences(SharedPreferences prefs) {
        // Non-persistent settings are skipped and keep their current values; for the others, a key
        // absent from prefs yields the setting's default, not its current value.
        for (Setting setting : settings.values())
            if (setting.persistent)
                switch (setting.type) {
                    case Setting.TYPE_STRING:
                        setting.value = prefs.getString(setting.key, setting.defaultValue);
                        break;
                    case Setting.TYPE_BOOL:
                        // The default text is parsed back to a boolean only to serve as the
                        // fallback for getBoolean.
                        setting.setBoolean(prefs.getBoolean(setting.key, Boolean.parseBoolean(setting.defaultValue)));
                        break;
                    case Setting.TYPE_INT:
                        // getInt throws ClassCastException if prefs holds a value of another type
                        // under this key, which stops the loop partway.
                        setting.setInt(prefs.getInt(setting.key, Integer.parseInt(setting.defaultValue)));
                }
    }

    public final void saveToPreferences(SharedPreferences prefs) {
        // This local collection hides the field of the same name for the rest of the method.
        final Collection<Setting> settings = this.settings.values();
        SharedPreferences.Editor editor = prefs.edit();

        for (Setting setting : settings)
            if (setting.persistent)
                switch (setting.type) {
                    case Setting.TYPE_STRING:
                        editor.putString(setting.key, setting.value);
                        break;
                    case Setting.TYPE_BOOL:
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text, or null, is stored as false.
                        editor.putBoolean(setting.key, Boolean.parseBoolean(setting.value));
                        break;
                    case Setting.TYPE_INT:
                        // parseInt throws NumberFormatException if the text is not a decimal int,
                        // for example a value taken from the file; the method then stops before
                        // commit, and none of the edits are stored.
                        editor.putInt(setting.key, Integer.parseInt(setting.value));
                }
        // commit writes every queued put at once and synchronously.
        editor.commit();
    }

    /** If the settings file does not exist in the application directory, the settings are read from the
     * default {@link SharedPreferences} and then saved to the file.
     * @see #writeToFile() */
    private void loadFromFile() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
            String line;

            // DataInputStream.readLine turns each byte into one char and ends a line at \n, \r or
            // \r\n.
            while ((line = in.readLine()) != null) {
                int index = line.indexOf('=');
                // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c"; "key="
                // gives an empty value, and lines with no '=' or an empty key are ignored.
                if (index > 0) {
                    String key = line.substring(0, index), value = line.substring(index + 1);
                    Setting setting = settings.get(key);

                    if (setting == null) Log.w("Unknow setting: " + key);
                    else setting.value = value;
                }
            }
        } catch (FileNotFoundException fex) {
            // Reached when the file does not exist yet; the write below creates it, so later
            // constructions read the file instead.
            Log.i("Loading settings for shared preferences");
            // Reads the default preferences of the application context rather than the context
            // field.
            loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(VippieApplication.getAppContext()));
            // Writes the whole map, including the defaults of non-persistent settings, not only
            // what came from preferences.
            writeToFile();
        } catch (Exception e) {Log.e(e);
        } finally {
            if (in != null) {
                // Any other failure is only logged, so settings keep whatever lines were read
                // before it.
                try {in.close();} catch (Exception e) {Log.e(e);}
            }
        }
    }

    public final void writeToFile() {
        DataOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing file, so the file always holds exactly the
            // current map.
            out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)));
            // HashMap order is not fixed, and loadFromFile does not depend on it; writeBytes
            // writes each char as one byte, its low eight bits, matching the one-byte-per-char
            // readLine used when loading.
            for (Setting setting : settings.values()) out.writeBytes(setting.key + '=' + setting.value + '\n');
        } catch (Exception e) {Log.e(e);
        } finally {
            if (out != null) {
                // Closing flushes the buffered output; a failure here is only logged.
                try {out.close();} catch (Exception e) {Log.e(e);}
            }
        }
    }

    private static Uri rawResourceUri(final String name, Context context){
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        return Uri.parse("android.resource://" + context.getPackageName() + '/' + resId);
    }

    /**
     * Uses the first name in the extraPhoneRingtones array when it has one; otherwise it uses the
     * system's current ringtone, which can be null.
     */
    static String defaultRingtone(Context context) {
        Uri uri;
        final String[] extraPhoneRingtones = context.getResources().getStringArray(R.array.extraPhoneRingtones);
        if (extraPhoneRingtones.length > 0) {
            uri = rawResourceUri(extraPhoneRingtones[0], context);
        } else {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        }
        return uri == null ? null : uri.toString();
    }

    /**
     * Same choice as defaultRingtone, using the extraSMSRingtones array and the system
     * notification sound.
     */
    static String defaultSmsRingtone(Context context) {
        Uri uri;
        final String[] extraSMSRingtones = context.getResources().getStringArray(R.array.extraSMSRingtones);
        if (extraSMSRingtones.length > 0){
            uri = rawResourceUri(extraSMSRingtones[0], context);
        } else {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        }
        return uri == null ? null : uri.toString();
    }
} //AppSettings
