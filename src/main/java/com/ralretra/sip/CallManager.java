/*
 * Contract for call control: placing, answering, holding, transferring, sending digits to and
 * ending calls and conferences. Failures are reported as CallManagerException, and call lifecycle
 * events reach registered CallListener objects.
 */
package com.ralretra.sip;

public interface CallManager {
    void addListener(CallListener listener);

    /**
     * Takes the listener directly rather than relying on the registered set.
     */
    void requestCallsSnapshot(CallListener listener) throws CallManagerException;

    String getCallInfo(SipCall2 call) throws CallManagerException;

    void removeListener(CallListener listener);

    void dial(SipUri uri, boolean sendVideo) throws CallManagerException;

    void endConference(Conference call) throws CallManagerException;

    void hangup(SipCall2 call) throws CallManagerException;

    void toggleVideo(SipCall2 call) throws CallManagerException;

    void setActiveCall(SipCall2 call) throws CallManagerException;

    void sendDigits(SipCall2 call, String digits) throws CallManagerException;

    void setHold(SipCall2 call, boolean holdStatus) throws CallManagerException;

    void transferTo(SipCall2 call, SipUri uri) throws CallManagerException;

    void answer(SipCall2 call, boolean video) throws CallManagerException;

    /**
     * Takes the concrete AbstractSipCall rather than the SipCall2 view.
     */
    void handleIncomingCall(AbstractSipCall call) throws CallManagerException;

    public void makeConference() throws CallManagerException;

    /**
     * Carries either a message or an underlying cause.
     */
    @SuppressWarnings("serial") final class CallManagerException extends Exception{

        public CallManagerException( String detailMessage ){
            super( detailMessage );
        }

        public CallManagerException( Throwable cause ){
            super(cause);
        }

        public CallManagerException( ) {
            super();
        }
    }

    /**
     * Callbacks for per-call transitions and conference changes.
     */
    public static interface CallListener {

        void onCallStarted(SipCall2 call);

        void onCallFailed(SipCall2 call);

        void onCallEnded(SipCall2 call);

        /**
         * Passes both the call being replaced and its replacement.
         */
        void onCallReplaced(SipCall2 call, SipCall2 newCall);

        void onCallRinging(SipCall2 call);

        void onCallConnected(SipCall2 call);

        void onCallHeld(SipCall2 call);

        void onConferenceAdded(Conference conference);

        void onConferenceRemoved(Conference conference);

        void onCallRedirected(SipCall2 call, SipUri uri);

        void onCallInfo(SipCall2 call, String info);

        /**
         * Delivers the whole call list together with the active call rather than a single change.
         */
        void onCallListChanged(SipCall2[] calls, SipCall2 activeCall);

        void onCallResumed(SipCall2 call);

        public void onCallStateChanged(SipCall2 call, int state);
    }
}
