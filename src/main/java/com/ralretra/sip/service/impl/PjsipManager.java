package com.ralretra.sip.service.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.UserProfileService;
import com.ralretra.commons.util.Log;
import com.ralretra.mjsip.IPresenceNoteCallback;
import com.ralretra.mjsip.R;
import com.ralretra.mjsip.pjsipwrapper.PJSIPWrapper;
import com.ralretra.registration.DeviceUdid;
import com.ralretra.settings.SettingsStore;
import com.ralretra.settings.SipSettings;
import com.ralretra.util.DeviceInfo;

/**
 * The java interface to the PJSip library.
 */
public final class PjsipManager {

    /**
     * Shared by initialize and BroadcastListener; setContext must run first, and broadcasts are
     * skipped while it is null.
     */
    protected static Context context;

    /**
     * Guards every public call except setContext, setTunnelPort, setTunnelIp and isInitialized;
     * true only after initialize succeeds, false again once release starts.
     */
    static boolean initialized;

    /**
     * Primary account, null until applyAccounts has run. register, unregister, networkChanged and
     * the presence and RLMI calls dereference it after checking only initialized, so applyAccounts
     * must follow a successful initialize before any of them.
     */
    static SipAccount account;

    /**
     * Account used for destinations starting with "sip:int1"; null until applyAccounts has run.
     */
    private static SipAccount internalAccount;

    /**
     * Copied from settings by initialize and read by addTransportParam; until initialize runs it
     * is 0 and no transport parameter is added.
     */
    private static int transportMode;

    /**
     * -1 whenever the primary account is rebuilt; otherwise the last state reported for a known,
     * enabled account.
     */
    static int regState;

    /**
     * Sets local system listener.
     *
     * @param context application context
     */
    public static void setContext(final Context context) {
        PjsipManager.context = context;
    }

    /**
     * Initialize the stack for the dialing plan.
     * No accounts will be registered.
     *
     * @param context the application context
     * @throws PjsipException when there is an error in initialzing PJSIP.
     */
    public static synchronized void initialize(final Context context) throws PjsipException {
        final SettingsStore settings = VippieApplication.getSettings();
        final int transportType = settings.getTransportIndex();
        Log.v("SipService: Transport mode: " + SipSettings.TransportNames.transportName(transportType));
        // Stored before any URI is built, so addTransportParam uses this session's mode.
        transportMode = transportType;
        final boolean isSrtpEnabled = settings.isRegistered();
        final boolean isPushNotificationsEnabled = settings.isPushNotificationsEnabled();

        if (isPushNotificationsEnabled) {
            VippieApplication.enablePush();
        }

        Log.d("PJSIPManager.init: transport=" + SipSettings.TransportNames.transportName(transportType) + " ,srvRecordsDomain=" + null);
        // The listener and presence-note callback are registered before init so they are in place
        // when the stack starts.
        PJSIPWrapper.setListener(new BroadcastListener());
        PJSIPWrapper.setPresenceNoteCallback(
            new IPresenceNoteCallback() {
                @Override
                public String getPresenceNote() {
                    // Settings are read on every request, so the note follows proxy host and
                    // display name changes without a restart.
                    final SipSettings accountSettings = VippieApplication.getSettings();
                    return UserProfileService
                            .buildAlertMessage(accountSettings.getMyProfileAlc(), accountSettings.getSipPresenceStatus());
                }
            });


        configureNetwork(settings);

        // The app name comes from the static context, not the parameter, so setContext must run
        // before initialize or this line throws a NullPointerException.
        final String appName = PjsipManager.context.getString(R.string.app_name);
        // Example: app name "App", version "1.0", release "12", model "X" gives "App/1.0 (Android
        // 12)X", with no space before the model.
        final String userAgent = appName + "/"
                + DeviceInfo.getAppVersion()
                + " (Android "
                + Build.VERSION.RELEASE
                + ")"
                + Build.MODEL;


        Log.d("PJSIPManager.init: userAgent=" + userAgent);

        PJSIPWrapper.setUserAgent(userAgent);

        final int secureTransportMode = settings.getSecurityMode();

        final String securityName;
        // This mapping only names the mode for the log; values outside 0..3 log as "Unknown" but
        // are still passed to the stack.
        switch (secureTransportMode) {
            case 0:
                securityName = "NONE";
                break;
            case 1:
                securityName = "SRTP_OPTIONAL";
                break;
            case 2:
                securityName = "SRTP_REQUIRED";
                break;
            case 3:
                securityName = "ZRTP";
                break;
            default:
                securityName = "Unknown";
                break;
        }

        // The logged secureSignalMode 1 matches the fixed second argument of setTransportSecurity.
        Log.d(
                String.format(
                        "PJSIPManager.security transport stream encription: %s, secureSignalMode: %d",
                        securityName,
                        1
                )
        );

        // the ZRTP mode (3) needs a cache file
        PJSIPWrapper.setTransportSecurity(
                secureTransportMode,
                1,
                secureTransportMode == 3 ? settings.getZrtpCacheFile(PjsipManager.context).getAbsolutePath() : ""
        );

        // init receives the parameter context, while the app name above came from the static
        // field.
        final int intializationStatus = PJSIPWrapper.init(
                context,
                transportType,
                null,
                isSrtpEnabled,
                isPushNotificationsEnabled,
                true);

        // A nonzero status throws before main starts.
        if (intializationStatus != 0) {
            throw new PjsipException("PJSIPWrapper.init: " + intializationStatus);
        }

        // main runs only after init returned 0. If either check throws, initialized stays false,
        // so release() returns early; a failed main releases the initialized stack here instead.
        final int main = PJSIPWrapper.main();
        if (main != 0) {
            PJSIPWrapper.release();
            PJSIPWrapper.setListener(null);
            throw new PjsipException("PJSIPWrapper.main(): " + main);
        }

        // Set last, so a throw from init or main leaves the manager uninitialized.
        initialized = true;
    }

    /**
     * Configure networking features based on options in the settings.
     *
     * @param settings the saved settings
     */
    static void configureNetwork(final SettingsStore settings) {

        VippieApplication.resetSettings();

        final String domain = null;

        String outboundProxy = null;
        if (!isEmpty(domain)) {
            if (!domain.startsWith("sip:")) {
                outboundProxy = addTransportParam("sip:" + domain);
            }
        }
        Log.d("PJSipManager.setOutboundProxy=" + outboundProxy);
        PJSIPWrapper.setOutboundProxy(outboundProxy);

        String stunServer = settings.getStunServer();
        // Mode 1 uses the SIP domain as STUN server, mode 2 keeps the default server, any other
        // mode disables STUN.
        switch (settings.getStunMode()) {

            case 1:
                stunServer = settings.getSipServer();
                break;
            case 2:
                break;
            default:
                stunServer = null;
                break;
        }

        // Empty strings become null so the stack receives null, not "", when no STUN server
        // applies.
        if (isEmpty(stunServer)) {
            stunServer = null;
        }

        Log.d("PJSipManager.setStunServer=" + stunServer);
        PJSIPWrapper.setStunServer(stunServer);

        // ICE is switched on for every session regardless of settings.
        final boolean iceEnabled = true;

        Log.d("PJSipManager.setIceEnabled=" + iceEnabled);
        PJSIPWrapper.setIceEnabled(iceEnabled);

        // When TURN is disabled setTurnServer is not called at all, so no disable value is sent to
        // the stack.
        final boolean isTurnEnabled = settings.isTurnEnabled();
        if (isTurnEnabled) {
            final String turnServer = settings.getTurnServer();
            final String turnRealm = settings.getTurnRealm();
            final String turnUsername = settings.getTurnUsername();
            final String turnPassword = settings.getTurnPassword();

            // The password is masked in the log; the real value goes only to the stack.
            Log.d(
                    String.format(
                            "PJSipManager.setTurnServer enabled=%b,turnServer=%s,realm=%s,username=%s,password=%s",
                            isTurnEnabled,
                            turnServer,
                            turnRealm,
                            turnUsername,
                            "***"));
            PJSIPWrapper.setTurnServer(
                    isTurnEnabled,
                    turnServer,
                    turnRealm,
                    turnUsername,
                    turnPassword);
        }

    }

    /**
     * De-initialize the PJSIP library and remove accounts.
     * Does nothing if not previously inited.
     *
     * @throws PjsipException if inited and there is an error
     *                        while calling into the native library
     */
    public static synchronized void release() throws PjsipException {

        if (!initialized) {
            Log.v("PJSIPManager release ignored - already released");
            return;
        }

        // The flag is cleared before any native work, so if removal or PJSIPWrapper.release fails,
        // a second release call is ignored rather than retried.
        initialized = false;

        for (final int accountId : PJSIPWrapper.getAccounts()) {

            // Negative ids returned by the stack are skipped.
            if (accountId < 0) {
                continue;
            }

            final int accountResult = PJSIPWrapper.removeAccount(accountId);
            if (accountResult == 0) {
                // Marking the Java account -1 makes makeCall and makeParkingCall throw "Account
                // not registered" for it instead of using a removed stack id.
                SipAccount existingAcount = getAccountById(accountId);
                if (existingAcount != null) {
                    existingAcount.accountId = -1;
                }
                Log.d("PJSIPManager: account removed: id=" + accountId);
            } else {
                Log.d("PJSIPManager: cannot remove account: id=" + accountId);
            }
        }

        final int status = PJSIPWrapper.release();
        // The listener is cleared even when release reports an error, before the exception is
        // thrown.
        PJSIPWrapper.setListener(null);

        if (status != 0) {
            throw new PjsipException("PJSIPWrapper.release(): " + status);
        }
    }

    /**
     * Registers the current account with the server.
     * <p/>
     * Does nothing if not inited.
     *
     * @throws PjsipException if we cannot register
     */
    public static synchronized void register() throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring register");
            return;
        }
        // A negative id, such as one reset by release, is passed to the stack unchanged.
        int accountID = account.accountId;
        Log.d("PJSIPManager register accound id:" + accountID);
        PJSIPWrapper.registerAccount(accountID);
    }

    /**
     * Recreates and applies accounts settings.
     * <p/>
     * Does nothing if not inited.
     *
     * @throws PjsipException if we cannot register
     */
    public static synchronized void applyAccounts() throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring register");
            return;
        }

        // stunMode and the settings reference are taken before resetSettings(); every later getter
        // here goes through that same reference.
        final SipSettings settings = VippieApplication.getSettings();
        final int stunMode = settings.getStunMode();

        VippieApplication.resetSettings();

        // proxyId fills the port argument of createOrModifyAccount for both accounts: 0 with STUN
        // mode 1, otherwise the priority setting.
        final int proxyId = stunMode == 1 ? 0 : settings.getSipPort();
        // Passing the current object lets the stack modify the account under its existing id
        // instead of adding another; the returned object replaces the field.
        account = createOrModifyAccount(
                account,
                settings.getUserName(),
                settings.getPassword(),
                settings.getSipServer(),
                proxyId,
                settings.getAuthUserName(),
                settings.getCallerId(),
                settings.isAllowContactRewrite(),
                true);

        // The internal account shares domain, voicemail number and proxyId with the primary one
        // but is created with isPrimary false, so it does not reset regState.
        internalAccount = createOrModifyAccount(
                internalAccount,
                settings.getDisplayNameUS(),
                settings.getPassword(),
                settings.getSipServer(),
                proxyId,
                settings.getUserName(),
                settings.getDisplayNameUS(),
                settings.isAllowContactRewrite(),
                false);

        // Only the primary id decides success; a negative internal id is logged but not thrown.
        // Both fields have already been replaced when the exception is thrown.
        int accountID = account.accountId;
        Log.d("PJSIPManager createOrModifyAccount: id=" + accountID + ", id=" + internalAccount.accountId);
        if (accountID >= 0) {
            return;
        }
        throw new PjsipException("PJSIPWrapper.register(): accountId=" + accountID);
    }

    /**
     * Notifies PJSip that we have a new network connection.
     */
    public static synchronized void networkChanged() {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring networkChanged");
            return;
        }
        // Only the primary account is told about the network change.
        PJSIPWrapper.networkChanged(account.accountId);
    }

    /**
     * Unregisters the current account from the server.
     * <p/>
     * Does nothing if not inited.
     */
    public static synchronized void unregister() {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring unregister");
            return;
        }

        final int accountId = account.accountId;

        PJSIPWrapper.unregisterAccount(accountId);
    }

    /**
     * Makes an outbound call over the account matching the number.
     * <p/>
     * Does nothing if not inited.
     *
     * @param phoneNumber      the number to call
     * @param onlyAudioSession whether only an audio session is requested
     * @param isVideoCall      when video requested
     * @return the callId of the connected call
     */
    public static synchronized int makeCall(final String phoneNumber,
                                            boolean onlyAudioSession,
                                            final boolean isVideoCall) throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring call");
            return -1;
        }
        String number = phoneNumber;
        SipAccount account = getAccountForNumber2(number);
        final int currentAccountId = account.accountId;
        // A negative id means account creation failed or release removed the account.
        if (currentAccountId < 0) {
            throw new PjsipException("PJSIPWrapper.makeCall: Account not registered");
        }
        Log.d(String.format("PJSIPManager make call - number: %s", number));
        final String uri = addTransportParam(number);
        Log.d(String.format("PJSIPManager make call - uri: %s", uri));

        final int callId = PJSIPWrapper.makeCall(currentAccountId, uri, onlyAudioSession, isVideoCall);
        // Negative call ids are native failures and become an exception; 0 is a valid id.
        if (callId < 0) {
            throw new PjsipException("PJSIPWrapper.makeCall: callId=" + callId);
        }
        return callId;
    }

    /**
     * Makes an outbound call to a parking destination.
     * <p/>
     * Does nothing if not inited.
     *
     * @return the callId of the connected call
     */
    public static synchronized int makeParkingCall(final String to,
                                                   boolean onlyAudioSession,
                                                   String from) throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring call");
            return -1;
        }

        // Same account selection and id check as makeCall; the destination gets the transport
        // suffix but from is passed unchanged.
        SipAccount account = getAccountForNumber2(to);
        final int currentAccountId = account.accountId;
        if (currentAccountId < 0) {
            throw new PjsipException("PJSIPWrapper.makeCall: Account not registered");
        }
        Log.d(String.format("PJSIPManager make call - number: %s", to));
        final String uri = addTransportParam(to);
        Log.d(String.format("PJSIPManager make call - uri: %s", uri));
        final int callId = PJSIPWrapper.makeCallToParking(currentAccountId, uri, onlyAudioSession, from);
        if (callId < 0) {
            throw new PjsipException("PJSIPWrapper.makeCall: callId=" + callId);
        }
        return callId;
    }

    /**
     * Hangs up an outbound call.
     * <p/>
     * Does nothing if the callId is invalid or not inited.
     *
     * @param callId the call Id received from makeCall or OnIncomingCall
     * @throws PjsipException when there is an error in releasing a call
     */
    public static synchronized void hangupCall(final int callId) throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring release call");
            return;
        }

        // Negative ids, such as the -1 makeCall returns when not initialized, are ignored without
        // reaching the stack.
        if (callId < 0) {
            Log.w("PJSIPManager releasing call with id < 0 ignored");
            return;
        }

        final int status = PJSIPWrapper.hangupCall(callId);
        if (status != 0) {
            throw new PjsipException("PJSIPWrapper.makeCall: status=" + status);
        }
    }

    /**
     * Accepts an inbound call.
     * <p/>
     * Does nothing if the callId is invalid or not inited.
     *
     * @param callId      the call Id received from OnIncomingCall
     * @param isVideoCall when video requested
     * @throws PjsipException when there is an error in answering a call
     */
    public static synchronized void acceptCall(final int callId, final boolean isVideoCall) throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring accept call");
            return;
        }

        if (callId < 0) {
            Log.w("PJSIPManager answering call with id < 0 ignored");
            return;
        }

        // 200 OK answers the call.
        answerCall(callId, 200, isVideoCall);
    }

    /**
     * Rejects an inbound call. (busy here).
     * <p/>
     * Does nothing if the callId is invalid or not inited.
     *
     * @param callId the call Id received from OnIncomingCall
     * @throws PjsipException when the call cannot be rejected
     */
    public static synchronized void rejectCall(final int callId) throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring reject call");
            return;
        }

        if (callId < 0) {
            Log.w("PJSIPManager rejecting call with id < 0 ignored");
            return;
        }

        // 486 Busy Here rejects the call.
        answerCall(callId, 486, false);
    }

    /**
     * Takes an action when we answer and incoming call.
     * Does nothing if not inited.
     *
     * @param callId      the call id of the active call.
     * @param statusCode  200 for accept, 486 for reject (busy here)
     * @param isVideoCall whether video is requested
     * @throws PjsipException when the call cannot be answered
     */
    private static synchronized void answerCall(final int callId, final int statusCode, boolean isVideoCall) throws PjsipException {

        // acceptCall and rejectCall already hold the class lock; Java monitors are reentrant, so
        // this nested synchronized method does not block.
        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring answer call");
            return;
        }

        final int status = PJSIPWrapper.answerCall(callId, statusCode, isVideoCall);
        if (status != 0) {
            throw new PjsipException("PJSIPWrapper.answerCall: status=" + status);
        }
    }

    /**
     * Dials one or more DTMF characters during a call.
     * <p/>
     * Does nothing if not inited.
     *
     * @param callId     the call id
     * @param toneString the digit array
     * @param duration   the duration in milliseconds of one digit
     * @throws PjsipException when the digits cannot be sent
     */
    public static synchronized void dialDtmf(final int callId, final String toneString, final int duration) throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring dial DTMF");
            return;
        }

        final int dialDtmfStatus = PJSIPWrapper.dialDTMF(callId, toneString, duration);
        if (dialDtmfStatus != 0) {
            throw new PjsipException("PJSIPWrapper.dialDTMF: status=" + dialDtmfStatus);
        }
    }

    /**
     * Adds a call to the default conference so it is part of an audio conference.
     * <p/>
     * Does nothing if not inited.
     *
     * @param callId the call id
     */
    public static synchronized void addToConference(final int callId) {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring add to conference");
            return;
        }

        PJSIPWrapper.addToConference(callId);
    }

    /**
     * Removes a call from the default conference so it is no longer
     * part of the audio conference.
     * <p/>
     * Does nothing if not inited.
     *
     * @param callId the call id
     */
    public static synchronized void removeFromConference(final int callId) {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring remove from conference");
            return;
        }

        PJSIPWrapper.removeFromConference(callId);
    }

    /**
     * Transfers a call to new new destination.
     *
     * @param callIdToTransfer the transferred call id
     * @param targetCallId     the call id for consultation
     * @throws PjsipException when there cannot be a transfer
     */
    public static synchronized void transferCalls(final int callIdToTransfer, final int targetCallId) throws PjsipException {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring transfers calls");
            return;
        }

        final int transferStatus = PJSIPWrapper.transferCalls(callIdToTransfer, targetCallId);
        if (transferStatus != 0) {
            throw new PjsipException("PJSIPWrapper.transferCalls: status=" + transferStatus);
        }
    }

    /**
     * The match is a case-sensitive prefix test on "sip:int1"; anything else goes to the primary
     * account. The chosen account must be non-null, since the log line reads its proxy field
     * before returning.
     */
    static SipAccount getAccountForNumber2(final String to) {
        SipAccount retVal;
        Log.d("PJSIPManager getAccountForNumber() number " + to + " account: " + (to.startsWith("sip:int1") ? internalAccount.proxy : account.proxy));

        if (to.startsWith("sip:int1")) {
            retVal = internalAccount;
        } else {
            retVal = account;
        }

        return retVal;
    }

    /**
     * Sets codec priority.
     * <p/>
     * Does nothing if not inited.
     *
     * @param codecName the codec name
     * @param priority  the priority
     * @param frameSize the frame size
     */
    public static synchronized void setCodecPriority(final String codecName, final int priority, final int frameSize) {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring set codec priority");
            return;
        }

        PJSIPWrapper.setCodecPriority(codecName, priority, frameSize);
    }

    /**
     * Creates or modifies an account in the native stack.
     *
     * @param existingAccount     the account to modify, or null to create a new one
     * @param contactUri          the contact uri
     * @param voiceMailNumber     the phone number of the voicemail server
     * @param domain              the SIP domain to which we register
     * @param port                the port
     * @param callerID            the caller id
     * @param username            the SIP user name
     * @param generateCallIDProxy whether the call id proxy is generated
     * @param isPrimary           create primary or internal account
     * @return the new account holding the stack account id
     * @throws PjsipException when it is not possible to register the account
     */
    private static SipAccount createOrModifyAccount(
            final SipAccount existingAccount,
            final String contactUri,
            final String voiceMailNumber,
            final String domain,
            final int port,
            final String callerID,
            final String username,
            final boolean generateCallIDProxy,
            final boolean isPrimary) throws PjsipException {

        // An id of -1 asks for a new account; an existing id asks to modify that account.
        final int id = existingAccount != null ? existingAccount.accountId : -1;
        final SipAccount newAccount = new SipAccount(contactUri, voiceMailNumber, domain, port, callerID, username, isPrimary);

        final String uri = formatAccountUri(newAccount);

        // Example with domain "example.com" in TLS mode: registrar
        // "sip:example.com;lr;transport=tls" and proxy "sip:example.com;lr;transport=tls;hide".
        String registrar = String.format("sip:%s", domain);
        registrar = addTransportParam(registrar);

        String proxy = registrar + ";hide";

        // Only the primary account resets regState; -1 then holds until a registration event for a
        // known, enabled account arrives.
        if (isPrimary) {
            // reset reg status
            regState = -1;
        }

        // we should generate us guid
        String contactParam = String.format("<urn:uuid:%s>", DeviceUdid.generateUdid());

        Log.d(String.format("SIP createOrModifyAccount: uri=%s reguri=%s instance=%s", uri, registrar, contactParam));

        // The password argument falls back to the username when no password is set. The result is
        // stored as returned, even when negative; callers check the sign.
        final int resultId =
                PJSIPWrapper.createOrModifyAccount(
                        uri,
                        registrar,
                        "*",
                        newAccount.password != null ? newAccount.password : newAccount.username,
                        voiceMailNumber,
                        proxy,
                        true,
                        generateCallIDProxy,
                        false,
                        contactParam,
                        id,
                        isPrimary);

        newAccount.accountId = resultId;
        return newAccount;
    }

    /**
     * Formats the account URI with the specified scheme. The URI will be the user name and registrar
     * domain for the selected scheme.
     *
     * @param account an account
     * @return the account destination URI
     */
    static String formatAccountUri(final SipAccount account) {

        // The host part comes from account.number and the display name from account.proxy.
        String domain = account.number;
        String accountName = account.proxy;

        if (account.port != 5060) {
            domain = domain + ":" + account.port;
        }

        String uri;
        if (accountName != null) {
            uri = String.format("\"%s\" <sip:%s@%s%s>", accountName, account.username, domain, addTransportParam(""));
        } else {
            uri = String.format("sip:%s@%s%s", account.username, domain, addTransportParam(""));
        }
        return uri;
    }

    /**
     * Sets the tunnel port.
     *
     * @param port the port of the tunnel
     */
    public static synchronized void setTunnelPort(int port) {

        // The tunnel setters do not check initialized and can be called before initialize.
        PJSIPWrapper.setTunnelPort(port);
    }

    /**
     * Sets the tunnel ip.
     *
     * @param ip the ip address the tunnel
     */
    public static synchronized void setTunnelIp(String ip) {
        PJSIPWrapper.setTunnelIP(ip);
    }

    /**
     * Notify PJSIP that my presence has changed.
     * Does nothing if not inited.
     *
     * @param status the presence status
     * @param note   the presence note
     */
    public static synchronized int publishMyPresence(int status, String note) {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring publishMyPresence");
            return -1;
        }
        int retCode = PJSIPWrapper.publishMyPresence(account.accountId, status, note);
        return retCode;
    }

    /**
     * Subscribe for presence events.
     * Does nothing if not inited.
     *
     * @param uri       the uri to subscribe to
     * @param subscribe whether to subscribe or unsubscribe
     */
    public static synchronized int subscribeForPresence(String uri, boolean subscribe) {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring subscribeForPresence");
            return -1;
        }
        // The subscription target gets the transport suffix; sendPresenceSubscribeRequestResponse
        // and rlmiUnsubscribeFromList pass their URI unchanged.
        uri = addTransportParam(uri);
        Log.w(String.format("PJSIPManager subscribe to presence:%s subscribe:%b", uri, subscribe));
        int retCode = PJSIPWrapper.subscribeForPresence(uri, subscribe);
        return retCode;
    }

    /**
     * Send accept/reject presence subscribe request.
     * Does nothing if not inited.
     *
     * @param uri    the uri of the requester
     * @param accept whether the request is accepted
     */
    public static synchronized int sendPresenceSubscribeRequestResponse(String uri, boolean accept) {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring sendPresenceSubscribeRequestResponse");
            return -1;
        }

        int retCode = PJSIPWrapper.sendPresenceSubscribeRequestResponse(account.accountId, uri, accept);
        return retCode;
    }

    /**
     * Helper function to know wheter string is empty.
     *
     * @param string value to check
     */
    private static boolean isEmpty(String string) {
        // Only null and "" count as empty; whitespace-only strings do not.
        return ((string == null) || string.equals(""));
    }

    /**
     * Helper method for adding a transport param to the uri based on the transport mode
     *
     * @param uri the uri which may or may not already have the parameter
     * @return the uri with the parameter
     */
    static String addTransportParam(String uri) {

        // The suffix is appended with no check for an existing one, so a URI passed through twice
        // carries it twice. Mode 1 turns "sip:example.com" into
        // "sip:example.com;lr;transport=tcp"; mode 0 or any other value returns the URI unchanged.
        switch (transportMode) {
            case 1:
                uri = uri + ";lr;transport=tcp";
                break;
            case 2:
                uri = uri + ";lr;transport=tls";
                break;
            default:
                break;
        }

        return uri;
    }

    /*** RLMI LIST SUPPORT ***/
    public static synchronized int rlmiSubscribeToList(String list) {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring rlmiSubscribeToList");
            return -1;
        }
        // Only subscribe adds the transport suffix to the list URI; unsubscribe passes it as
        // given.
        list = addTransportParam(list);
        Log.w(String.format("PJSIPManager rlmi subscribe to presence list:%s", list));
        int retCode = PJSIPWrapper.rlmiSubscribeToList(account.accountId, list);
        return retCode;
    }

    public static synchronized int rlmiUnsubscribeFromList(String list) {

        if (!initialized) {
            Log.w("PJSIPManager not inited - ignoring rlmiUnsubscribeFromList");
            return -1;
        }
        int retCode = PJSIPWrapper.rlmiUnsubscribeFromList(account.accountId, list);
        return retCode;
    }

    /**
     * Synchronized, so it observes the flag only after any initialize or release in progress
     * finishes.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }


    /**
     * The primary account is checked first. An id of -1 matches any account reset by release or
     * whose creation failed.
     */
    static SipAccount getAccountById(int id) {
        SipAccount account = null;
        if ((PjsipManager.account != null) && (PjsipManager.account.accountId == id)) {
            account = PjsipManager.account;
        } else if ((PjsipManager.internalAccount != null) && (PjsipManager.internalAccount.accountId == id)) {
            account = PjsipManager.internalAccount;
        }
        return account;
    }

    /**
     * Local system listener for connect events.
     */
    private static final class BroadcastListener implements PJSIPWrapper.PJSIPListener {


        @Override
        public void onRregState(int accID, int regState, String extraInfo) {

            Log.d("PJSIPManager () accID: " + accID + ", regstate: " + regState + ", extraInfo: " + extraInfo);
            SipAccount targetAccount;

            targetAccount = PjsipManager.getAccountById(accID);

            // Events for unknown or disabled accounts are dropped without touching regState. The
            // parameter shadows the field, hence the qualified assignment.
            if ((targetAccount == null) || !targetAccount.enabled) {
                Log.d("PJSIPManager onRegState() account not found");

            } else {
                PjsipManager.regState = regState;
                Intent intent = new Intent("com.ralretra.connect.REGSTATE_CHANGED");
                intent.putExtra("EXTRA_REGSTATE", regState);
                intent.putExtra("EXTRA_REGSTATE_INFO", extraInfo);

                if (context != null) {
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }

            }
        }

        @Override
        public void onIncomingCall(final int callId,
                                   final String from,
                                   final boolean isVideoOfferedInCall) {

            final Intent intent = new Intent("com.ralretra.connect.INCOMING_CALL");
            intent.putExtra("EXTRA_CALL_ID", callId);
            intent.putExtra("EXTRA_URI", from);
            intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", isVideoOfferedInCall);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onCallState(final int callId, final int callState, final int status,
                                final String callStatus) {

            final Intent intent = new Intent("com.ralretra.connect.CALLSTATE_CHANGED");
            intent.putExtra("EXTRA_CALL_ID", callId);
            intent.putExtra("EXTRA_CALLSTATE", callState);
            intent.putExtra("EXTRA_STATUS", status);
            intent.putExtra("EXTRA_STATUS_INFO", callStatus);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onPager(
                final String from,
                final String mimeType,
                final String content,
                final String messageID) {

            final Intent intent = new Intent("com.ralretra.connect.MESSAGE_RECEIVED");
            intent.putExtra("EXTRA_MESSAGE_FROM", from);
            intent.putExtra("EXTRA_CONTENT_TYPE", mimeType);
            intent.putExtra("EXTRA_MESSAGE_BODY", content);
            intent.putExtra("EXTRA_MESSAGE_ID", messageID);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onPagerStatus(final String to, final String id, final int status) {

            final Intent intent = new Intent("com.ralretra.connect.MESSAGE_SEND_STATUS");
            intent.putExtra("EXTRA_MESSAGE_TO", to);
            intent.putExtra("EXTRA_MESSAGE_CONFIRMATION_ID", id);
            intent.putExtra("EXTRA_STATUS", status);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onCallAudioMediaState(final int callId, final int mediaState) {

            final Intent intent = new Intent("com.ralretra.connect.MEDIASTATE_CHANGED");
            intent.putExtra("EXTRA_CALL_ID", callId);
            intent.putExtra("EXTRA_AUDIO_MEDIA_STATE", mediaState);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onCallVideoMediaState(final int callId, final int mediaState) {

            final Intent intent = new Intent("com.ralretra.connect.VIDEOMODE_CHANGED");
            intent.putExtra("EXTRA_CALL_ID", callId);
            // This action carries the media state as an int under the same key that INCOMING_CALL
            // uses for a boolean, so receivers must read it according to the action.
            intent.putExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", mediaState);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onCallRemoteVideoOfferCallback(final int callId) {
            final Intent intent = new Intent("com.ralretra.connect.INTENT_REMOTE_VIDEO_OFFER");
            intent.putExtra("EXTRA_CALL_ID", callId);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onMWI(final int count, final String body) {

            final Intent intent = new Intent("com.ralretra.connect.MWI");
            intent.putExtra("EXTRA_MESSAGE_BODY", body);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        //presence

        @Override
        public void onPresence(final String uri, final int status, final String valueText) {

            final Intent intent = new Intent("com.ralretra.connect.SIP_PRESENCE");
            intent.putExtra("EXTRA_URI", uri);
            intent.putExtra("EXTRA_STATUS", status);
            intent.putExtra("EXTRA_STATUS_INFO", valueText);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onPresenceSubscriptionRequest(final String uri) {

            final Intent intent = new Intent("com.ralretra.connect.SIP_PRESENCE_SUBSCRIPTION_REQUEST");
            intent.putExtra("EXTRA_URI", uri);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onRlmiNotifyCallback(String contentType, String content) {

            final Intent intent = new Intent("com.ralretra.connect.SIP_PRESENCE_NOTIFY");
            intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
            intent.putExtra("EXTRA_CONTENT", content);

            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void onInfoCallback(final String body) {

            // Only the fact of the call is logged, not the body.
            Log.d("PJSIPManager info body: hit!");

            final Intent intent = new Intent("com.ralretra.connect.SIP_INFO_MSG");
            intent.putExtra("EXTRA_SIP_INFO_BODY", body);
            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

        }

        @Override
        public void onAccountSet() {
            Log.d("PJSIPManager Account set");

            final Intent intent = new Intent("com.ralretra.connect.SIP_ACOUNTS_MSG");
            if (context != null) {
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

    }
}
