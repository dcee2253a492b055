/*
 * Tracks a count/max pair read from a text result, plus a few flags, and tells presence listeners
 * about changes. parseRegistrationHeader updates activeCount and maxCount. reset sends onUpdate to
 * every listener and then clears every field. onManagerChanged sends onOffline to all listeners,
 * and a listener added while activeCount is above zero gets onOffline at once.
 */
package com.ralretra.sip;

import com.ralretra.commons.util.Log;

import java.util.LinkedList;
import java.util.List;

public class SipRegistrationState implements PresenceManager {
    boolean started;
    int activeCount;
    int maxCount;
    boolean locked;
    boolean ready;
    List<PresenceManager.PresenceUpdateListener> listeners;

    {
        listeners = new LinkedList<PresenceManager.PresenceUpdateListener>();
    }

    @Override
    public final void addListener(PresenceManager.PresenceUpdateListener listener) {
        this.listeners.add(listener);
        if (activeCount > 0)
            listener.onOffline();
    }

    @Override
    public final void removeListener(PresenceManager.PresenceUpdateListener listener) {
        this.listeners.remove(listener);
        // The removed listener itself gets one last onUpdate, unless it is null.
        if (listener != null)
            listener.onUpdate();
    }

    protected void onManagerChanged(SipManager2 sipmanager) {
        for (PresenceManager.PresenceUpdateListener listener : listeners) {
            listener.onOffline();
        }
    }

    protected void reset() {
        for (PresenceManager.PresenceUpdateListener listener : listeners) {
            listener.onUpdate();
        }

        started = false;
        activeCount = 0;
        maxCount = 0;
        locked = false;
        ready = false;
    }

    // Reads the "count/max" token 14 characters past the given index; true if the count changed
    final boolean parseRegistrationHeader(int questionMarkIndex, String cometaResults) {
        boolean flag = true;
        // Example: with index 5, the text is cut at 19; if that trims to "3/10 rest", the token
        // 3/10 gives count 3 and maxCount 10.
        int j = questionMarkIndex + 14;
        String aptSubString = cometaResults.substring(j);
        aptSubString = aptSubString.trim();
        String aptArray[] = aptSubString.split(" ");
        try {
            String[] split = aptArray[0].split("/");
            int count = Integer.parseInt(split[0]);
            // maxCount is stored before the comparison, so it updates even when the count is
            // unchanged and the result is false.
            this.maxCount = Integer.parseInt(split[1]);
            if (count != this.activeCount) {
                this.activeCount = count;
            } else {
                flag = false;
                return flag;
            }
        } catch (Exception e) {
            flag = false;
            Log.e(e);
        }
        return flag;
    }

    @Override
    public void publish() {
    }

    @Override
    public void refresh() {
    }
}
