/*
 * Read-only view of a call's direction, state, timing, errors and identity, plus a hook for
 * feeding call-quality data. CallException is the checked error that call operations such as hold,
 * digit sending and hangup throw.
 */
package com.ralretra.sip;

import com.jalvatra.media.audio.quality.CallQualityProvider;

public interface SipCall2 {
    public SipUri getRemoteUri();
    public boolean isConference();
    public boolean isMultiParty();
    public boolean isOutgoing();
    public boolean isIncoming();
    public boolean isRinging();
    public boolean isConnected();
    public boolean isOnHold();
    public boolean isLocalHold();
    public int getState();
    public int getCallState();
    public long getStartTime();
    public int getMediaState();
    public boolean isOutgoingCall();
    public boolean isVideo();
	public boolean isPaused();
    public int getFailureCode();
	public boolean isIncomingCall();
    public int getErrorCode();
    public int getReason();
    public boolean wasAnswered();
    public long getConnectTime();
    public boolean isConfirmed();
    public boolean isEnded();
    public int getCallId();

    public String getDisplayName();
	/**
	 * Conference implements this as a no-op.
	 */
	public void updateCallQuality(CallQualityProvider provider);
    
	@SuppressWarnings("serial")
	final class CallException extends Exception {
		public CallException( Throwable t ){
			super(t);
		}

		public CallException( String detailMessage ){
			super(detailMessage);
		}

		public CallException() {
			super();
		}
	}
}
