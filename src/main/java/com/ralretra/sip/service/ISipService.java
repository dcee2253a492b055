package com.ralretra.sip.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of {@link SipService}, written by hand in the style of an AIDL-generated
 * interface. The service runs in the app's own process, so {@link Stub#asInterface(IBinder)}
 * hands back the local object.
 */
public interface ISipService extends IInterface {

    int getRegistrationState() throws RemoteException;

    void applyAccounts() throws RemoteException;

    void setTunnelPort(int port) throws RemoteException;

    void hangupCall(int callId) throws RemoteException;

    void setCallVideo(int callId, boolean video) throws RemoteException;

    void setCallHold(int callId, boolean hold) throws RemoteException;

    void setTunnelIp(String ip) throws RemoteException;

    void setCodecPriority(String codec, int priority, int clockRate) throws RemoteException;

    void rejectCall(int callId) throws RemoteException;

    void setSpeaker(boolean b) throws RemoteException;

    int respondToPresenceSubscription(String uri, boolean accept) throws RemoteException;

    void transferCalls(int callId, int targetCallId) throws RemoteException;

    int getAccountId() throws RemoteException;

    String getCallStatistics(int callId) throws RemoteException;

    int unsubscribeFromList(String listUri) throws RemoteException;

    int subscribeToList(String uri) throws RemoteException;

    void dialDtmf(int callId, String tones, int duration) throws RemoteException;

    int makeParkingCall(String to, boolean onlyAudioSession, String from) throws RemoteException;

    int dialNumber(String number, boolean onlyAudioSession, boolean isVideoCall) throws RemoteException;

    int subscribeForPresence(String uri, boolean subscribe) throws RemoteException;

    int publishPresence(int status, String note) throws RemoteException;

    void setCallMute(int callId, boolean mute) throws RemoteException;

    void setVideoEnabled(boolean z) throws RemoteException;

    float getVolume(int i) throws RemoteException;

    void transferCall(int callId, String uri) throws RemoteException;

    void addToConference(int callId) throws RemoteException;

    void removeFromConference(int callId) throws RemoteException;

    void acceptCall(int callId, boolean isVideoCall) throws RemoteException;

    boolean isCallMuted(int callId) throws RemoteException;

    void unregister() throws RemoteException;

    void networkChanged() throws RemoteException;

    void register() throws RemoteException;

    void reloadNatTraversal() throws RemoteException;

    boolean sendInfo(String msg, String to, String text2, String from) throws RemoteException;

    boolean sendMessage(String msg, String to, String text2, String callId, String msgId) throws RemoteException;

    abstract class Stub extends Binder implements ISipService {

        private static final String DESCRIPTOR = "com.ralretra.sip.service.ISipService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISipService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISipService) {
                return (ISipService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
