/*
 * resolveState passes itself to the application's injector on every call, then returns the SIP
 * service's own presence unless prefs exists and contains the key; in that case it returns a new
 * VippieSipState.
 */
package com.ralretra.inject;

import android.content.SharedPreferences;

import com.ralretra.VippieApplication;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipManager2;

public final class PreferenceStateResolver {
    SipManager2 sipService;
    private SharedPreferences prefs;

    public final synchronized ContactPresenceManager.PresenceInfo resolveState(String key) {
        VippieApplication.getInstance().components.inject(this);
        ContactPresenceManager.PresenceInfo base = this.sipService.getContactPresenceManager().getOwnPresence();
        if (this.prefs == null || !this.prefs.contains(key)) {
            return base;
        }
        return new VippieSipState();
    }
}
