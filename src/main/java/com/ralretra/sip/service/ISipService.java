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

    void start() throws RemoteException;

    void endCall(int callId) throws RemoteException;

    void hangupCall(int status) throws RemoteException;

    void setHold(int status, boolean b) throws RemoteException;

    void setEnabled(int status, boolean b) throws RemoteException;

    void setProxyHost(String host) throws RemoteException;

    void setProxy(String proxy, int port, int protocol) throws RemoteException;

    void setActiveAccount(int status) throws RemoteException;

    void setSpeaker(boolean b) throws RemoteException;

    int transferCall(String uri, boolean replace) throws RemoteException;

    void setTimeout(int status, int dtmf) throws RemoteException;

    int getStatus() throws RemoteException;

    String getAccountName(int i) throws RemoteException;

    int checkAccount(String accountId) throws RemoteException;

    int lookupAccount(String uri) throws RemoteException;

    void addRoute(int dtmf, String number, int status) throws RemoteException;

    int sendRequest(String callId, boolean terminate, String number) throws RemoteException;

    int dialNumber(String number, boolean hold, boolean owner) throws RemoteException;

    int startCall(String phoneNumber, boolean uri) throws RemoteException;

    int updateSetting(int account, String presence) throws RemoteException;

    void setRecording(int i, boolean b) throws RemoteException;

    void setVideoEnabled(boolean z) throws RemoteException;

    float getVolume(int i) throws RemoteException;

    void setDisplayName(int i, String uri) throws RemoteException;

    void removeAccount(int account) throws RemoteException;

    void selectCall(int account) throws RemoteException;

    void setMuted(int status, boolean active) throws RemoteException;

    boolean isRegistered(int i) throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void stop() throws RemoteException;

    void release() throws RemoteException;

    boolean checkCredentials(String msg, String to, String text2, String from) throws RemoteException;

    boolean checkCredentialsWithRealm(String msg, String to, String text2, String callId, String msgId) throws RemoteException;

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
