package com.ralretra.sip.service.impl;

import android.os.RemoteException;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.pjsipwrapper.PJSIPWrapper;
import com.ralretra.mjsip.webrtcwrapper.WebRTCWrapper;
import com.ralretra.sip.service.ISipService;

/**
 * Every PjsipException caught here is rethrown as a bare RemoteException with no message or cause,
 * so a binder caller sees only that the call failed.
 */
public final class SipServiceStub extends ISipService.Stub {

    @Override
    public final int getRegistrationState() throws RemoteException {
        int state;
        // accountId starts at -1 in SipAccount. A negative id reports state 0 whatever regState
        // holds.
        if (PjsipManager.account.accountId < 0) {
            state = 0;
        } else {
            state = PjsipManager.regState;
        }
        return state;
    }

    @Override
    public final void start() throws RemoteException {
    	try {
    		PjsipManager.applyAccounts();
    	} catch (PjsipException e) {
    		throw new RemoteException();
    	}
    }

    @Override
    public final void endCall(int callId) throws RemoteException {
    	PjsipManager.setTunnelPort(callId);
    }

    @Override
    public final void hangupCall(int status) throws RemoteException {
     try {
    	PjsipManager.hangupCall(status);
     } catch(PjsipException e) {
    	 throw new RemoteException();
     }
    }

    @Override
    public final void setHold(int status, boolean b) throws RemoteException {
        try {
            if (PjsipManager.initialized) {
                status = PJSIPWrapper.setCallVideo(status, b);
                if (status != 0) {
                    throw new PjsipException("PJSIPWrapper.setCallVideo: status=" + status);
                }
                // Returning here skips the warning below, which is logged only when PjsipManager
                // is not initialized. That case returns normally without an exception.
                return;
            }
            Log.w("PJSIPManager not inited - ignoring call set video");
        } catch (PjsipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public final void setEnabled(int status, boolean b) throws RemoteException {
        try {
            if (PjsipManager.initialized) {
                status = PJSIPWrapper.setCallHold(status, b);
                if (status != 0) {
                    throw new PjsipException("PJSIPWrapper.setCallHold: status=" + status);
                }
                return;
            }
            Log.w("PJSIPManager not inited - ignoring call hold");
        } catch (PjsipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public final void setProxyHost(String host) throws RemoteException {
    	PjsipManager.setTunnelIp(host);
    }

    @Override
    public final void setProxy(String proxy, int port, int protocol) throws RemoteException {
    	PjsipManager.setCodecPriority(proxy, port, protocol);
    }

    @Override
    public final void setActiveAccount(int status) throws RemoteException {
           try {
        	   PjsipManager.rejectCall(status);
           } catch (PjsipException e) {
           	 throw new RemoteException();
           }
    }

    @Override
    public final void setSpeaker(boolean b) {
        WebRTCWrapper.setLoudspeakerStatus(b);
    }

    @Override
    public final int transferCall(String uri, boolean replace) throws RemoteException {
    	return PjsipManager.sendPresenceSubscribeRequestResponse(uri, replace);
    }

    @Override
    public final void setTimeout(int status, int dtmf) throws RemoteException {
         try {
        	PjsipManager.transferCalls(status,dtmf);
     	} catch (PjsipException e) {
     		throw new RemoteException();
     	}
    }

    @Override
    public final int getStatus() throws RemoteException {
        return PjsipManager.account.accountId;
    }

    @Override
    public final String getAccountName(int i) throws RemoteException {
        return WebRTCWrapper.getCallInfoStatistics(i);
    }

    @Override
    public final int checkAccount(String accountId) throws RemoteException {
    	return PjsipManager.rlmiUnsubscribeFromList(accountId);
    }

    @Override
    public final int lookupAccount(String uri) throws RemoteException {
    	return PjsipManager.rlmiSubscribeToList(uri);
    }

    @Override
    public final void addRoute(int dtmf,String number, int status) throws RemoteException {
    	 try {
        	PjsipManager.dialDtmf(dtmf,number,status);
     	 } catch (PjsipException e) {
     		throw new RemoteException();
     	}
    }

    @Override
    public final int sendRequest(String callId, boolean terminate, String number) throws RemoteException {
    	 int status = -1;
         try {
     		status = PjsipManager.makeParkingCall(callId, terminate, number);
     	} catch (PjsipException e) {
     		Log.e(e);
     	}
         return status;
    }

    @Override
    public final int dialNumber(String number, boolean hold, boolean owner) throws RemoteException {
    	 int status = -1;
         try {
     		status = PjsipManager.makeCall(number, hold , owner);
     	} catch (PjsipException e) {
     		Log.e(e);
     	}
         return status;
    }

    @Override
    public final int startCall(String phoneNumber, boolean uri) throws RemoteException {
    	return PjsipManager.subscribeForPresence(phoneNumber, uri);
    }

    @Override
    public final int updateSetting(int account, String presence) throws RemoteException {
    	return PjsipManager.publishMyPresence(account, presence);
    }

    @Override
    public final void setRecording(int i, boolean b) {
        WebRTCWrapper.setCallMute(i,b);
    }

    @Override
    public final void setVideoEnabled(boolean z) throws RemoteException {
    }

    @Override
    public final float getVolume(int i) throws RemoteException {
        return 0.0f;
    }

    @Override
    public final void setDisplayName(int i, String uri) throws RemoteException {
        try {
            if (PjsipManager.initialized) {
                // The target is passed through addTransportParam before the transfer, so the
                // wrapper gets the URI with the transport parameter added.
                i = PJSIPWrapper.transferCall(i, PjsipManager.addTransportParam(uri));
                if (i != 0) {
                    throw new PjsipException("PJSIPWrapper.transferCall: status=" + i);
                }
                return;
            }
            Log.w("PJSIPManager not inited - ignoring transfer call");
        } catch (PjsipException e) {
            throw new RemoteException();
        }
    }

    @Override
    public final void removeAccount(int account) throws RemoteException {
        PjsipManager.addToConference(account);
    }

    @Override
    public final void selectCall(int account) throws RemoteException {
        PjsipManager.removeFromConference(account);
    }

    @Override
    public final void setMuted(int status, boolean active) throws RemoteException {
    	try {
        	PjsipManager.acceptCall(status, active);
     	} catch (PjsipException e) {
     		throw new RemoteException();
     	}        
    }

    @Override
    public final boolean isRegistered(int i) {
        return WebRTCWrapper.getCallMuteStatus(i);
    }

    @Override
    public final void pause() throws RemoteException {
    	 PjsipManager.unregister();	    
    }

    @Override
    public final void resume() throws RemoteException {
         PjsipManager.networkChanged();  
    }

    @Override
    public final void stop() throws RemoteException {
    	try {
        	PjsipManager.register();
     	} catch (PjsipException e) {
     		throw new RemoteException();
     	}        
    }

    @Override
    public final void release() throws RemoteException {
          // The network configuration is reapplied from the current settings only when
          // initialized. Otherwise the call just logs a warning.
          if (PjsipManager.initialized) {
        	  PjsipManager.configureNetwork(VippieApplication.getSettings());
          } else {
             Log.w("PJSIPManager not inited - ignoring reloadNatTraversal");
          }
    }

    @Override
    public final boolean checkCredentials(String msg, String to, String text2, String from) throws RemoteException {
        // The result is false only when a PjsipException is raised. When PjsipManager is not
        // initialized nothing is sent, yet the method still returns true.
        boolean sent;
        try {
            if (!PjsipManager.initialized) {
                Log.w("PJSIPManager not inited - send info");
            } else {
                // The sending account is chosen by the destination number, and its accountId is
                // passed to the wrapper.
                SipAccount account = PjsipManager.getAccountForNumber2(to);
                String fromUri = PjsipManager.formatAccountUri(account);
                // single-character bodies are padded with a space
                String body = msg.length() == 1 ? msg + " " : msg;
                String uri = PjsipManager.addTransportParam(to);
                // Only the character count of the message is logged, never its text.
                Log.d(String.format("PJSIPManager - send info - uri: %s from: %s number: %s callId: %smessage: %d char(s)",
                        uri, fromUri, to, from, Integer.valueOf(msg != null ? msg.length() : -1)));
                // A non-zero status from sendInfo is turned into a PjsipException, so the method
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
    public final boolean checkCredentialsWithRealm(String msg, String to, String text2, String callId, String msgId) throws RemoteException {
        // As in checkCredentials: the result is true when not initialized, and false only on a
        // non-zero sendSMS status.
        boolean sent;
        try {
            if (!PjsipManager.initialized) {
                Log.w("PJSIPManager not inited - send message");
            } else {
                SipAccount account = PjsipManager.getAccountForNumber2(to);
                String fromUri = PjsipManager.formatAccountUri(account);
                // single-character bodies are padded with a space
                String body = msg.length() == 1 ? msg + " " : msg;
                String uri = PjsipManager.addTransportParam(to);
                Log.d(String.format("PJSIPManager - send message - uri: %s from: %s number: %s message: %d char(s) confirmationId: %s",
                        uri, fromUri, to, Integer.valueOf(msg != null ? msg.length() : -1), msgId));
                // msgId is passed through to sendSMS alongside callId and is also logged as the
                // confirmation id.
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
