package com.ralretra.settings;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Adds app, session, ringtone and sound settings on top of the SIP settings.
 */
public interface SettingsStore extends SipSettings {
    File getCacheFile(Context context);
    
    String getAppVersion();
    
    Uri getRingtoneUri();
    
    boolean isLoggedIn();
    
    void clearSession();
    
    Uri getSoundUri();
    
    AppSettings getDeviceInfo();
    
    boolean isFirstAvatarCheck();
    
    boolean isEnabled();
    
    boolean isRingtoneOnVoiceStream();
    
    boolean isSyncInProgress();
}
