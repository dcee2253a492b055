/*
 * Models one call: it keeps the call's state, direction, media state, reason, hold flag and
 * timestamps, and turns each change into a callback on the single CallListener when one is set.
 * Subclasses drive the call by calling setState, setMediaState, setReason and setConnected.
 * setState stamps the connect time when the call reaches state 4. When it reaches state 5,
 * setState writes the call to the recents list and raises a missed-call notification for an
 * unanswered incoming call. Transfer, answer, hangup and conference join and leave are left to
 * subclasses, and setReason and setConnected call the conference methods.
 */
package com.ralretra.sip;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.util.NotificationHelper;

import java.util.Calendar;
import java.util.Date;

public abstract class AbstractSipCall implements SipCall2 {
    protected SipManager2 session;

    /**
     * Receiver for call events. Every notify path checks listener for null first, so a call
     * without a listener only updates its own fields.
     */
    protected interface CallListener {
        void onCallAdded(AbstractSipCall call);

        void onCallStatusChanged(AbstractSipCall call, int mediaState);

        void onCallStateChanged(AbstractSipCall call, int oldState, int newState);

        void onCallMessage(AbstractSipCall call, String body);

        void onCallReasonChanged(AbstractSipCall call, int reason);
    }

    CallListener listener;
    SipUri number;
    /**
     * Call state code from 0 idle to 5 ended, as stateName names them. Change it only through
     * setState so that the timing, recents and listener side effects run.
     */
    int state;
    boolean video;
    /**
     * Direction code: 0 incoming, 1 outgoing, 2 conference.
     */
    int direction;
    int callId;
    int mediaState;
    protected int statusCode;
    private int reason;
    private boolean onHold;
    private boolean released;
    /**
     * Wall-clock millis taken at construction; it becomes the date of the recents entry.
     */
    private long startTime;
    /**
     * Stays 0 until the call first reaches state 4; the logged duration counts from here.
     */
    private long connectTime;
    private boolean answered;
    private long endTime;
    boolean connected;
    AbstractSipCall relatedCall;

    protected AbstractSipCall(int direction) {
        VippieApplication.getInstance().components.inject(this);
        state = 0;
        this.direction = direction;
        mediaState = 0;
        reason = 0;
        onHold = false;
        released = false;
        startTime = Calendar.getInstance().getTimeInMillis();
        connectTime = 0;
        endTime = 0;
    }

    @Override
    public final int getState() {
        return state;
    }

    protected final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public final int getErrorCode() {
        // Codes below 400 read as no error. For example, 486 gives 486 and 180 gives 0.
        return (statusCode >= 400) ? statusCode : 0;
    }

    @Override
    public final int getReason() {
        return reason;
    }

    @Override
    public final boolean isOnHold() {
        return onHold;
    }

    @Override
    public boolean wasAnswered() {
        return answered;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public final long getConnectTime() {
        return connectTime;
    }

    @Override
    public final boolean isRinging() {
        return state == 3;
    }

    @Override
    public final boolean isConfirmed() {
        return state == 4;
    }

    @Override
    public final boolean isEnded() {
        return state == 5;
    }

    @Override
    public SipUri getRemoteUri() {
        return number;
    }

    @Override
    public final boolean isOutgoing() {
        return direction == 1;
    }

    @Override
    public final boolean isIncoming() {
        return direction == 0;
    }

    @Override
    public final boolean isConference() {
        return direction == 2;
    }

    @Override
    public boolean isMultiParty() {
        return false;
    }

    /**
     * The call state (1 incoming, 2 dialing, 3 ringing, 4 confirmed, 5 ended), as the call screens
     * read it.
     */
    @Override
    public final int getCallState() {
        return state;
    }

    @Override
    public final long getStartTime() {
        return startTime;
    }

    /**
     * The media state (0 none, 1 active, 2 local hold, 3 remote hold, 4 error).
     */
    @Override
    public final int getMediaState() {
        return mediaState;
    }

    /**
     * The failure code (a SIP status of 400 or above), 0 for a call that did not fail.
     */
    @Override
    public final int getFailureCode() {
        return getErrorCode();
    }

    /**
     * True for a call placed from here: the call screens and ring-back key off it.
     */
    @Override
    public boolean isOutgoingCall() {
        return isOutgoing();
    }

    /**
     * True for a call that came in, as the accept and reject checks read it.
     */
    @Override
    public final boolean isIncomingCall() {
        return isIncoming();
    }

    protected final void setState(int newState) {
        int oldState = state;

        // A call with the current state is ignored, so the side effects and the listener event
        // fire once per real transition.
        if (oldState != newState) {
            // save new state
            state = newState;

            // Entering state 4 marks the call answered. If the call reaches state 4 again,
            // connectTime is overwritten with the newer time.
            if (state == 4) {
                connectTime = Calendar.getInstance().getTimeInMillis();
                answered = true;
            } else if (state == 5) {
                endTime = Calendar.getInstance().getTimeInMillis();
                boolean incoming = direction == 0;
                // call type: 0 incoming, 1 outgoing, 2 missed (incoming and never answered)
                int callType = (incoming && !wasAnswered()) ? 2 : (incoming ? 0 : 1);
                int dur;
                // A call that never connected logs 0 seconds. Otherwise whole seconds are taken by
                // integer division, so a connect at 10000 ms and an end at 75500 ms gives 65.
                if (connectTime == 0) {
                    dur = 0;
                } else if (endTime != 0) {
                    dur = (int) ((endTime - connectTime) / 1000);
                } else {
                    dur = (int) ((Calendar.getInstance().getTimeInMillis() - connectTime) / 1000);
                }
                // The entry is dated by startTime, while its duration covers only the connected
                // time.
                VippieApplication.getRecentsManager().addCall(getRemoteUri(), callType, dur, new Date(startTime));
                SipUri number = getRemoteUri();

                if (callType == 2) {
                    NotificationHelper.showMissedCallNotification(VippieApplication.getAppContext(), number.displayName);
                }

            }

            // fire event
            onStateChanged(oldState, state);
        }
    }

    public void setHold(boolean hold) throws CallException {
        // The hold flag is only stored here. The listener is sent the unchanged current reason as
        // the change signal.
        this.onHold = hold;
        notifyReason(reason);
    }

    public void toggleVideo() throws CallException {
        // Because the base isLocalHold always returns false, this sets media state 1; a subclass
        // that reports local hold gets 0.
        setMediaState(isLocalHold() ? 0 : 1);
    }

    protected void setMediaState(int mediaState) {
        if (this.mediaState != mediaState) {
            this.mediaState = mediaState;
            if (listener != null) {
                listener.onCallStatusChanged(this, mediaState);
            }
        }
    }

    protected void setReason(int reason) {
        if (this.reason != reason) {
            this.reason = reason;

            // A reason change while connected re-runs joinConference. A failure there is logged,
            // and the listener is still notified.
            if (connected) {
                try {
                    joinConference();
                } catch (CallException e) {
                    Log.e(e);
                }
            }

            notifyReason(reason);
        }
    }

    /**
     * Reports the call again through onCallAdded, which serves as the update signal.
     */
    protected void notifyUpdated() {
        if (listener != null) {
            listener.onCallAdded(this);
        }
    }

    /**
     * No tones are sent from here; the string goes to the listener as a call message.
     */
    public void sendDtmf(String message) throws CallException {
        if (listener != null) {
            listener.onCallMessage(this, message);
        }
    }

    protected void setConnected(boolean connected) throws CallException {
        if (this.connected != connected) {
            this.connected = connected;
        }

        // The conference leave or join runs on every call, even when the flag did not change, and
        // its CallException reaches the caller.
        if (!connected) {
            leaveConference();
        } else {
            joinConference();
        }
    }

    protected void onStateChanged(int oldState, int newState) {
        Log.d(String.format("AbstractSipCall onStateChanged %s->%s", stateName(oldState), stateName(newState)));

        if (listener != null) {
            listener.onCallStateChanged(this, oldState, newState);
        }
    }

    private void notifyReason(int reason) {
        if (listener != null) {
            listener.onCallReasonChanged(this, reason);
        }
    }

    @Override
    public String toString() {
        return "SipCall(number=" + number + " state=" + stateName(state) + ")";
    }

    /**
     * An unknown code gives INVALID!!! rather than throwing, so toString and the state log always
     * produce text.
     */
    public static String stateName(int state) {
        switch (state) {
            case 0: {
                return "IDLE";
            }
            case 1: {
                return "INCOMING";
            }
            case 2: {
                return "DIALING";
            }
            case 3: {
                return "RINGING";
            }
            case 4: {
                return "CONFIRMED";
            }
            case 5: {
                return "ENDED";
            }
        }
        return "INVALID!!!";
    }

    @Override
    public boolean isLocalHold() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isVideo() {
        return video;
    }

    @Override
    public final int getCallId() {
        return callId;
    }

    protected void setCallId(int id) {
        this.callId = id;
    }

    /**
     * The base call never reports ready; subclasses may override this.
     */
    protected boolean isReadyToStart() {
        return false;
    }

    public abstract void transfer(SipUri number) throws CallException;

    public abstract void answer(boolean video) throws CallException;

    public abstract void hangup() throws CallException;

    public abstract void joinConference() throws CallException;

    public abstract void leaveConference() throws CallException;
}
