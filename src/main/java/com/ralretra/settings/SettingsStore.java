/*
 * Extends the SIP settings with app-level values: the ZRTP cache file, ringtone URIs, the
 * registration-history flag, device and sync toggles, and the AppSettings object.
 */
package com.ralretra.settings;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public interface SettingsStore extends SipSettings {
    File getZrtpCacheFile(Context context);
    
    String getResellerDialerName();
    
    Uri getSmsRingtoneUri();
    
    boolean wasRegistered();
    
    void saveWasRegistered();
    
    Uri getRingtoneUri();
    
    AppSettings getAppSettings();
    
    boolean isFirstAvatarCheck();
    
    boolean isBluetoothEnabled();
    
    boolean isRingtoneOnVoiceStream();
    
    boolean isSyncInProgress();
}
