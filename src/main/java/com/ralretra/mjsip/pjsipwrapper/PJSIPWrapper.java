/*
 * Bridges Java and a native SIP stack. Static native methods carry commands down to the stack:
 * account setup, calls, messaging, presence and transport settings. Private static callback
 * methods carry events back up, each forwarding to the single PJSIPListener stored by setListener,
 * or silently dropping the event when none is set. The presence note is instead pulled from the
 * IPresenceNoteCallback set separately. Both registrations are static and shared across the
 * process, and a later set call replaces the earlier one.
 */
package com.ralretra.mjsip.pjsipwrapper;

import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.IPresenceNoteCallback;

public class PJSIPWrapper {

	/**
	 * Receiver of every event forwarded by the callbacks below; one implementation handles all of
	 * them.
	 */
	public interface PJSIPListener {
		public void onRregState(int accountId, int status, String statusText);
		public void onCallState(int accountId, int callId, int stateCode, String statusText);
		public void onIncomingCall(int callId, String callerInfo, boolean remoteOffersVideo);
		public void onCallAudioMediaState(int callId, int state);
		public void onCallVideoMediaState(int callId, int state);
		public void onCallRemoteVideoOfferCallback(int callId);
		public void onMWI(int accountId, String mwiInfo);
		public void onPager(String fromURI, String toURI, String body, String contentType);
		public void onPagerStatus(String messageId, String toURI, int statusInt);
		//notify app about presence subscription status
		public void onPresence(String uri, int status, String note);
		public void onPresenceSubscriptionRequest(String uri);
		public void onRlmiNotifyCallback(String listUri, String body);
		
		public void onInfoCallback(String clid);
		public void onAccountSet();
	}

	/**
	 * Written by setListener and read with a null check on each callback; passing null detaches
	 * it.
	 */
	private static PJSIPListener sListener;
	private static IPresenceNoteCallback sPresenceNoteCallback;
	
	/**
	 * Private, so the class is used only through its static members.
	 */
	private PJSIPWrapper() {
	}
	
	public static void setListener(PJSIPListener listener) {
		sListener = listener;
	}
	
	public static void setPresenceNoteCallback(IPresenceNoteCallback cb) {
		sPresenceNoteCallback = cb;
	}
	
	/**
	 * Declared native, so the body comes from a JNI library that must be loaded before the first
	 * call; otherwise the call fails with UnsatisfiedLinkError.
	 */
	public native static int init(Object ctx, int localLogLevel, String userAgent, boolean enableOpenSL, boolean enableTelephony, boolean enableVideo);
	public native static int create();
	public native static int main();
	public native static int release();
	public native static int createTransports(int localPort);
	public native static int destroyTransports();
	
	
	public native static int createOrModifyAccount(String id, String regURI, String user,
			String pwd, String proxy, String xcapHost, 
			boolean registration, boolean presence, boolean mwi, 
			String transport, int cid, boolean isDefault);
	
	public native static int registerAccount(int cid);
	public native static int unregisterAccount(int cid);
	public native static int removeAccount(int cid);
	
	public native static int[] getAccounts();
	
	public native static int makeCall(int cid, String uri, boolean withVideo, boolean hold);
	public native static int makeCallToParking(int cid, String station, boolean withVideo, String streamId);
	public native static int answerCall(int callId, int code, boolean withVideo);
	public native static int hangupCall(int callId);
	public native static int setCallHold(int callId, boolean hold);
	public native static int setCallVideo(int callId, boolean withVideo);
	public native static void addToConference(int callId);
	public native static void removeFromConference(int callId);
	public native static int dialDTMF(int callId, String digits, int duration);
	public native static int transferCall(int callId, String destUri);
	public native static int transferCalls(int callId, int destCallId);
	
	public native static int sendSMS(int accountId, String xmlData, String dst, String cid, String imdn_id, String mt, String contentType);
	public native static int sendInfo(int accountId, String xmlData, String contentType, String dst, String cid, String mt);
	
	public native static int sendPresenceSubscribeRequestResponse(int accountId, String uri, boolean isAccepted);
	public native static int publishMyPresence(int cid, int status, String note);
	
	public native static int subscribeForPresence(String uri, boolean toSubscribe);

	public native static int setPresencePublish(boolean enable);
	public native static void		setCodecPriority(String codec, int priority, int samplerate);
	
	public native static int getCurrentCall();
	public native static int[] getCalls();
	public native static String getCallInfo(int cid);
	public native static String getCallLocalSDP(int cid);
	public native static String getCallRemoteSDP(int cid);

	public native static void setStunServer(String value);
	public native static void setTurnServer(boolean enabled, String server, String user, String password, String realm);
	public native static void setTunnelAddresses(String localHost, int localPort, String remoteHost, int remotePort, String protocol, int dtls);
	public native static void setTunnelIP(String ip);
	public native static void setTunnelPort(int port);
	
	public native static void setOutboundProxy(String proxy);
	public native static void setTransportSecurity(int serverVerify, int clientVerify, String certPath);
	public native static void setUserAgent(String userAgent);
	public native static void setIceEnabled(boolean value);
	public native static int networkChanged(int callId);
	
	public native static int rlmiSubscribeToList(int accountId, String listUri);
	public native static int rlmiUnsubscribeFromList(int accountId, String listUri);
	
	private static void regstateCallback(int cid, int code, String pjstatustxt) {
		if (sListener != null) sListener.onRregState(cid, code, pjstatustxt);
	}
	
	private static void callstateCallback(int callId, int accountId, int code, String pjstatustxt) {
		if (sListener != null) sListener.onCallState(callId, accountId, code, pjstatustxt);
	}
	
	private static void callIncomingCallback(int callId, String from, boolean hasVideo) {
		if (sListener != null) sListener.onIncomingCall(callId, from, hasVideo);
	}
	
	/**
	 * The fourth argument arrives in the listener's contentType parameter.
	 */
	private static void messageReceivedCallback(String from, String to, String text, String id) {
		if (sListener != null) sListener.onPager(from, to, text, id);
	}
	
	/**
	 * new String with UTF-8 replaces malformed bytes rather than throwing, so the catch mainly
	 * covers a null array; in that case the event is dropped without reaching the listener.
	 */
	private static void messageBytesReceivedCallback(String from, String to, byte[] textBytes, String id) {
		String text = null;
		try {
		    text = new String (textBytes, "UTF-8");
		} catch(Exception e) {
		    return;
		}

		if (sListener != null) sListener.onPager(from, to, text, id);
	}
	
	/**
	 * Only from, to and status reach the listener, as its messageId, toURI and statusInt; text and
	 * fromURI are not passed on.
	 */
	private static void messageSendStatusReceivedCallback(String from, String to, int status, String text, String fromURI) {
		if (sListener != null) sListener.onPagerStatus(from, to, status);
	}
	
	private static void audioMediaStateCallback(int callId, int state) {
		if (sListener != null) sListener.onCallAudioMediaState(callId, state);
	}
	
	private static void videoMediaStateCallback(int callId, int state) {
		if (sListener != null) sListener.onCallVideoMediaState(callId, state);
	}
	
	private static void callRemoteVideoOfferCallback(int callId) {
        if (sListener != null) sListener.onCallRemoteVideoOfferCallback(callId);
	}
	
    private static void mwiCallback(int accountId, String from, String messageBody) {
		if (sListener != null) sListener.onMWI(accountId, messageBody);
	}
	
    private static void presenceCallback(String aor, int status, String note) {
    	Log.d(String.format("PJSIPWrapper presence change - from: %s status: %d text: %s", aor, status, note));
		if (sListener != null) sListener.onPresence(aor, status, note);
    }
    
    /**
     * Pulls the note to publish from the separate note callback; returns null when no callback is
     * registered or when it returns null.
     */
    private static String presenceNoteCallback() {
    	String presenceNote = null;
    	if (sPresenceNoteCallback != null)
    	{
    		presenceNote = sPresenceNoteCallback.getPresenceNote();
    	}
		Log.d("PJSIPWrapper.presenceNoteCallback(): note: " + presenceNote);
    	return presenceNote;
    }
    
    private static void presenceSubscriptionRequestCallback(String from) {
		if (sListener != null) sListener.onPresenceSubscriptionRequest(from);
    }
    
    /**
     * Decodes only when a listener exists. The try also encloses the listener call, so an
     * exception thrown by the listener is caught and logged under the same conversion message.
     */
    private static void rlmiNotifyCallback(String listUri, byte[] textBytes) {
		if (sListener != null) {
			String text = null;
			try {
			    text = new String (textBytes, "UTF-8");
			    sListener.onRlmiNotifyCallback(listUri, text);
			} catch(Exception e) {
				Log.e("rlmiNotifyCallback Invalid conversion to UTF-8", e);
				return;
			}
		}
    }
    
    private static void infoCallback(String text) {
		Log.d("INfo body: callback! " + text);
		
		if (sListener != null) sListener.onInfoCallback(text);
    }
    
    private static void accountsCallback() {
		Log.d("Accounts: callback! ");
		if (sListener != null) sListener.onAccountSet();
    }
}
