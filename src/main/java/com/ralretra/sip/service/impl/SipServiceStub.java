/*
 * Implements the ISipService binder interface. Most requests are forwarded to the static state and
 * methods of PjsipManager, or straight to PJSIPWrapper and WebRTCWrapper. Most call-control
 * methods turn a PjsipException into a bare RemoteException for the remote caller. The dial
 * methods return -1 instead, and the send methods return false. Methods that call PJSIPWrapper
 * directly first check PjsipManager.initialized, and if it is false they only log a warning. A
 * non-zero PJSIPWrapper status is treated as failure throughout.
 */
package com.ralretra.sip.service.impl;

import android.os.RemoteException;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.pjsipwrapper.PJSIPWrapper;
import com.ralretra.mjsip.webrtcwrapper.WebRTCWrapper;
import com.ralretra.sip.service.ISipService;

public final class SipServiceStub extends ISipService.Stub {

    @Override
    public final int getRegistrationState() throws RemoteException {
        // Reports 0 while the shared account has a negative id, such as the initial -1 from
        // SipAccount. Otherwise it returns the registration state last stored in
        // PjsipManager.regState.
        int state;
        if (PjsipManager.account.accountId < 0) {
            state = 0;
        } else {
            state = PjsipManager.regState;
        }
        return state;
    }

    @Override
    public final void applyAccounts() throws RemoteException {
    	// The PjsipException message is dropped here; only an empty RemoteException crosses the
    	// binder, so the remote side cannot see the cause.
    	try {
    		PjsipManager.applyAccounts();
    	} catch (PjsipException e) {
    		throw new RemoteException();
    	}
    }

    @Override
    public final void setTunnelPort(int port) throws RemoteException {
    	PjsipManager.setTunnelPort(port);
    }

    @Override
    public final void hangupCall(int callId) throws RemoteException {
     try {
    	PjsipManager.hangupCall(callId);
     } catch(PjsipException e) {
    	 throw new RemoteException();
     }
    }

    @Override
    public final void setCallVideo(int callId, boolean video) throws RemoteException {
        try {
            if (PjsipManager.initialized) {
                // The native status overwrites callId. A status of 0 is success; any other value,
                // for example 3, becomes a PjsipException and then a RemoteException.
                callId = PJSIPWrapper.setCallVideo(callId, video);
                if (callId != 0) {
                    throw new PjsipException("PJSIPWrapper.setCallVideo: status=" + callId);
                }
                return;
            }
            // When the manager is not initialized, the request is only logged and the caller gets
            // no error.
            Log.w("PJSIPManager not inited - ignoring call set video");
        } catch (PjsipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public final void setCallHold(int callId, boolean hold) throws RemoteException {
        try {
            if (PjsipManager.initialized) {
                // Same status handling as setCallVideo: only 0 counts as success.
                callId = PJSIPWrapper.setCallHold(callId, hold);
                if (callId != 0) {
                    throw new PjsipException("PJSIPWrapper.setCallHold: status=" + callId);
                }
                return;
            }
            // An uninitialized manager makes this a logged no-op rather than a failure.
            Log.w("PJSIPManager not inited - ignoring call hold");
        } catch (PjsipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public final void setTunnelIp(String ip) throws RemoteException {
    	PjsipManager.setTunnelIp(ip);
    }

    @Override
    public final void setCodecPriority(String codec, int priority, int clockRate) throws RemoteException {
    	PjsipManager.setCodecPriority(codec, priority, clockRate);
    }

    @Override
    public final void rejectCall(int callId) throws RemoteException {
           try {
        	   PjsipManager.rejectCall(callId);
           } catch (PjsipException e) {
           	 throw new RemoteException();
           }
    }

    @Override
    public final void setSpeaker(boolean b) {
        // Goes to the WebRTC layer directly, with no initialized check and no exception mapping.
        WebRTCWrapper.setLoudspeakerStatus(b);
    }

    @Override
    public final int respondToPresenceSubscription(String uri, boolean accept) throws RemoteException {
    	// The manager's status code is returned unchanged; this method does no exception mapping.
    	return PjsipManager.sendPresenceSubscribeRequestResponse(uri, accept);
    }

    @Override
    public final void transferCalls(int callId, int targetCallId) throws RemoteException {
         try {
        	PjsipManager.transferCalls(callId,targetCallId);
     	} catch (PjsipException e) {
     		throw new RemoteException();
     	}
    }

    @Override
    public final int getAccountId() throws RemoteException {
        // Returns -1 until an account id has been assigned, matching the check in
        // getRegistrationState.
        return PjsipManager.account.accountId;
    }

    @Override
    public final String getCallStatistics(int callId) throws RemoteException {
        return WebRTCWrapper.getCallInfoStatistics(callId);
    }

    @Override
    public final int unsubscribeFromList(String listUri) throws RemoteException {
    	return PjsipManager.rlmiUnsubscribeFromList(listUri);
    }

    @Override
    public final int subscribeToList(String uri) throws RemoteException {
    	return PjsipManager.rlmiSubscribeToList(uri);
    }

    @Override
    public final void dialDtmf(int callId,String tones, int duration) throws RemoteException {
    	 try {
        	PjsipManager.dialDtmf(callId,tones,duration);
     	 } catch (PjsipException e) {
     		throw new RemoteException();
     	}
    }

    @Override
    public final int makeParkingCall(String to, boolean onlyAudioSession, String from) throws RemoteException {
    	 // Starts at -1 so that a PjsipException, which is only logged, still yields a failure
    	 // status. Callers must check the returned value, because nothing is thrown.
    	 int status = -1;
         try {
     		status = PjsipManager.makeParkingCall(to, onlyAudioSession, from);
     	} catch (PjsipException e) {
     		Log.e(e);
     	}
         return status;
    }

    @Override
    public final int dialNumber(String number, boolean onlyAudioSession, boolean isVideoCall) throws RemoteException {
    	 // Same pattern as makeParkingCall: -1 is returned when PjsipManager.makeCall throws.
    	 int status = -1;
         try {
     		status = PjsipManager.makeCall(number, onlyAudioSession , isVideoCall);
     	} catch (PjsipException e) {
     		Log.e(e);
     	}
         return status;
    }

    @Override
    public final int subscribeForPresence(String uri, boolean subscribe) throws RemoteException {
    	return PjsipManager.subscribeForPresence(uri, subscribe);
    }

    @Override
    public final int publishPresence(int status, String note) throws RemoteException {
    	return PjsipManager.publishMyPresence(status, note);
    }

    @Override
    public final void setCallMute(int callId, boolean mute) {
        WebRTCWrapper.setCallMute(callId,mute);
    }

    @Override
    public final void setVideoEnabled(boolean z) throws RemoteException {
    }

    @Override
    public final float getVolume(int i) throws RemoteException {
        // Always returns 0.0, whatever the index.
        return 0.0f;
    }

    @Override
    public final void transferCall(int callId, String uri) throws RemoteException {
        try {
            if (PjsipManager.initialized) {
                // The target URI first gets the transport parameter from
                // PjsipManager.addTransportParam. The returned status replaces callId, and only 0
                // counts as success.
                callId = PJSIPWrapper.transferCall(callId, PjsipManager.addTransportParam(uri));
                if (callId != 0) {
                    throw new PjsipException("PJSIPWrapper.transferCall: status=" + callId);
                }
                return;
            }
            Log.w("PJSIPManager not inited - ignoring transfer call");
        } catch (PjsipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public final void addToConference(int callId) throws RemoteException {
        // Unlike most call-control methods here, this one has no initialized check and no
        // PjsipException mapping.
        PjsipManager.addToConference(callId);
    }

    @Override
    public final void removeFromConference(int callId) throws RemoteException {
        PjsipManager.removeFromConference(callId);
    }

    @Override
    public final void acceptCall(int callId, boolean isVideoCall) throws RemoteException {
    	try {
        	PjsipManager.acceptCall(callId, isVideoCall);
     	} catch (PjsipException e) {
     		throw new RemoteException();
     	}        
    }

    @Override
    public final boolean isCallMuted(int callId) {
        return WebRTCWrapper.getCallMuteStatus(callId);
    }

    @Override
    public final void unregister() throws RemoteException {
    	 PjsipManager.unregister();	    
    }

    @Override
    public final void networkChanged() throws RemoteException {
         PjsipManager.networkChanged();  
    }

    @Override
    public final void register() throws RemoteException {
    	try {
        	PjsipManager.register();
     	} catch (PjsipException e) {
     		throw new RemoteException();
     	}        
    }

    @Override
    public final void reloadNatTraversal() throws RemoteException {
          // Reapplies the network configuration from the application settings, but only when the
          // manager is initialized.
          if (PjsipManager.initialized) {
        	  PjsipManager.configureNetwork(VippieApplication.getSettings());
          } else {
             Log.w("PJSIPManager not inited - ignoring reloadNatTraversal");
          }
    }

    @Override
    public final boolean sendInfo(String msg, String to, String text2, String from) throws RemoteException {
        boolean sent;
        try {
            // sent becomes true whenever no PjsipException is thrown, and that includes this
            // branch, which only logs.
            if (!PjsipManager.initialized) {
                Log.w("PJSIPManager not inited - send info");
            } else {
                // The sending account is looked up from the destination number. Its formatted URI
                // becomes the From URI, and its accountId selects the PJSIP account used to send.
                SipAccount account = PjsipManager.getAccountForNumber2(to);
                String fromUri = PjsipManager.formatAccountUri(account);
                // single-character bodies are padded with a space
                String body = msg.length() == 1 ? msg + " " : msg;
                String uri = PjsipManager.addTransportParam(to);
                // Only the length of the body is logged, not its text.
                Log.d(String.format("PJSIPManager - send info - uri: %s from: %s number: %s callId: %smessage: %d char(s)",
                        uri, fromUri, to, from, Integer.valueOf(msg != null ? msg.length() : -1)));
                // A non-zero status is thrown as a PjsipException, caught below, so the method
                // returns false.
                int status = PJSIPWrapper.sendInfo(account.accountId, body, uri, fromUri, text2, from);
                Log.d(String.format("PJSIPWrapper send info - status: %d uri: %s", Integer.valueOf(status), uri));
                if (status != 0) {
                    throw new PjsipException("PJSIPWrapper.sendInfo: status=" + status);
                }
            }
            sent = true;
     	} catch (PjsipException e) {
     		Log.e(e);
     		sent = false;
     	}        
        return sent;
    }

    @Override
    public final boolean sendMessage(String msg, String to, String text2, String callId, String msgId) throws RemoteException {
        boolean sent;
        try {
            // sent becomes true whenever no PjsipException is thrown, and that includes this
            // branch, which only logs.
            if (!PjsipManager.initialized) {
                Log.w("PJSIPManager not inited - send message");
            } else {
                // The account and From URI are chosen the same way as in sendInfo, from the
                // destination number.
                SipAccount account = PjsipManager.getAccountForNumber2(to);
                String fromUri = PjsipManager.formatAccountUri(account);
                // single-character bodies are padded with a space
                String body = msg.length() == 1 ? msg + " " : msg;
                String uri = PjsipManager.addTransportParam(to);
                Log.d(String.format("PJSIPManager - send message - uri: %s from: %s number: %s message: %d char(s) confirmationId: %s",
                        uri, fromUri, to, Integer.valueOf(msg != null ? msg.length() : -1), msgId));
                // msgId is passed to the native layer with the message and is logged as its
                // confirmation id. A non-zero status leads to a false return.
                int status = PJSIPWrapper.sendSMS(account.accountId, body, uri, fromUri, text2, callId, msgId);
                Log.d(String.format("PJSIPWrapper sendSMS - status: %d uri: %s", Integer.valueOf(status), uri));
                if (status != 0) {
                    throw new PjsipException("PJSIPWrapper.sendMessage: status=" + status);
                }
            }
            sent = true;
     	 } catch (PjsipException e) {
          		Log.e(e);
          		sent = false;
       }        
         return sent;
    }
}
