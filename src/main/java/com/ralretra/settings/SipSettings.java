package com.ralretra.settings;

import com.ralretra.sip.SipUri;

public interface SipSettings {
    /**
     * This is a mutable holder for two ints, returned by getPortRange.
     */
    final class IntPair {public IntPair(int first, int second) {this.first = first; this.second = second;} public int first; public int second;}

    String getProxyHost();
    void   setProxyHost(String value);
    boolean isProxyEnabled();

    String getOutboundProxy();
    void   setOutboundProxy(String value);
    boolean isStunEnabled();
    String getStunServer();
    String getDefaultStunServer();

    String getTurnServer();

    int getTransportIndex();
    String getTransportLabel();
    String getCertificatePath();
    boolean isSecure();
    Boolean getSecureFlag();

    int getBackoffSeconds();

    String getTimeZone();

    String getRealm();
    void   setRealm(String value);
    Boolean getAuthFlag();
    String getUserName();
    void   setUserName(String value);
    String getPassword();

    String getUserAgent();

    String getDomain();

    String getDisplayName();
    String getRegion();
    String getLanguage();
    String getCallerId();

    String getNetworkType();

    int getPriority();

    int getSessionTimeout();
    int getMaxRetries();
    int getRetryDelay();
    int getSecurityMode();


    boolean isCallWaiting();
    boolean isConferenceEnabled();
    boolean isHoldSupported();

    boolean isIpv6Enabled();

    int getRegisterExpiry();
    int getKeepAliveInterval();
    int getMediaPort();
    int getRemotePort();
    int getLocalPort();
    int getRtpPort();
    IntPair getPortRange();
    boolean isEncryptionEnabled();
    boolean isSrtpEnabled();
    boolean isVideoEnabled();

    void setServerAddress(String address);

    void setAutoStart(boolean value);

    String getAccountId();
    String getContactUri();

    boolean isMuted();

    String getCodecList();

    SipUri getSipUri();

    boolean isDtmfInband();
    String getVoicemailNumber();
    boolean isRegistered();
    boolean isConnected();

    boolean isAutoAnswer();
    boolean isSilentMode();

    final class TransportNames {
        /**
         * Indices 0 to 2 map to UDP, TCP and TLS. Any other index gives "Unknown".
         */
        public static String transportName(int index) {
            switch (index) {
            case 0: return "UDP";
            case 1: return "TCP";
            case 2: return "TLS";
            }

            return "Unknown";
        }

        /**
         * The codes are strings: "TCP" gives "01" and "TLS" gives "2". Anything else, including
         * "UDP", "Unknown" or null, gives "0", so these codes are not the indices used by
         * transportName.
         */
        public static String transportCode(String name) {
            String code = "0";

            if ("TCP".equals(name))
                code = "01";
            else if ("TLS".equals(name))
                code = "2";

            return code;
        }
    }

    String getCountryCode();
}
