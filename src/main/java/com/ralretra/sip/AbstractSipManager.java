/*
 * Base for SIP managers that keeps registered and connected flags and the last registration
 * status, and passes events to a set of listeners. Subclasses report results through
 * onRegistrationResult or onRegistrationStatus and call the notify methods. Listeners join and
 * leave through the final add and remove methods. The two flags are read and written under the
 * object lock.
 */
package com.ralretra.sip;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Abstract registrator
 */
public abstract class AbstractSipManager implements SipManager2 {

    /**
     * Copy-on-write set: each loop runs over a snapshot, so a listener may remove itself during a
     * callback without disturbing the loop.
     */
    CopyOnWriteArraySet<SipManagerListener> registrationListeners;
    private boolean registered;
    private boolean connected;
    /**
     * The last code passed to onRegistrationResult. register() resets it to 0, so the next result
     * reports a previous status of 0.
     */
    private int sipStatus;

    {
        registrationListeners = new CopyOnWriteArraySet<SipManagerListener>();
    }

    protected AbstractSipManager() {
    }

    @Override
    public final void addListener(SipManagerListener listener) {
        // Null listeners are ignored. A set keeps each listener once, so adding the same one twice
        // still notifies it only once.
        if (listener != null) {
            this.registrationListeners.add(listener);
        }
    }

    @Override
    public final void removeListener(SipManagerListener listener) {
        if (listener != null) {
            this.registrationListeners.remove(listener);
        }
    }

    @Override
    public void open(boolean fromPush) throws SipManagerException {
    }

    @Override
    public void stop() {

    }

    @Override
    public final synchronized boolean isRegistered() {
        return this.registered;
    }

    private synchronized void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public final synchronized boolean isActive() {
        return this.connected;
    }

    protected final synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void register() throws SipManagerException {
        sipStatus = 0;
        for (SipManagerListener listener : registrationListeners) {
            listener.onConnected();
        }
    }

    @Override
    public void unregister() throws SipManagerException {
        // Only connected is cleared here; registered keeps its value until the next
        // onRegistrationResult.
        setConnected(false);
    }

    @Override
    public void networkChanged() throws SipManagerException {
        setConnected(false);
    }

    /**
     * Only 200 counts as registered, and every result clears connected. Listeners get onRegistrationStatusChanged for
     * every result, success included, with the new and the previous status. sipStatus is updated
     * afterwards, which is why they see the previous one.
     */
    protected final void onRegistrationResult(int statusCode, String reason) {
        Log.d(String.format("SipManager - onRegistrationResult: %d |Extra info: %s, last status: %d ", statusCode, reason, sipStatus));

        // Both flags change under the lock, so no other synchronized method of this object runs
        // between the two writes.
        synchronized (this) {
            setConnected(false);
            setRegistered(statusCode == 200);
        }

        // Only a 200 result records in the settings that a registration succeeded.
        if (registered) {
            VippieApplication.getSettings().saveWasRegistered();
        }

        for (SipManagerListener listener : registrationListeners) {
            listener.onRegistrationStatusChanged(statusCode, sipStatus, reason);
        }

        sipStatus = statusCode;
    }

    /**
     * Same as onRegistrationResult with a null reason, which the log prints as null.
     */
    protected final void onRegistrationStatus(int statusCode) {
        onRegistrationResult(statusCode, null);
    }

    protected void notifyRegistered() {
        for (SipManagerListener listener : registrationListeners) {
            listener.onRegistered();
        }
    }

    protected final void notifyManagerChanged() {
        for (SipManagerListener element : registrationListeners) {
            element.onManagerChanged(this);
        }
    }

    protected final void notifyUnregistered() {
        // connected is cleared before listeners run, so isActive() already returns false inside
        // onUnregistered.
        setConnected(false);
        for (SipManagerListener element : registrationListeners) {
            element.onUnregistered();
        }
    }
}
