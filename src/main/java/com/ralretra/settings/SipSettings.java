/*
 * Read and write access to SIP account, network traversal, presence, video and notification
 * settings. It also holds two helpers: a pair of ints for the video size, and static lookups
 * between transport indexes, names and codes.
 */
package com.ralretra.settings;

import com.ralretra.sip.SipUri;

public interface SipSettings {
    /**
     * This is a mutable holder for two ints, returned by getVideoSize.
     */
    final class IntPair {public IntPair(int first, int second) {this.first = first; this.second = second;} public int first; public int second;}

    String getMyProfileAlc();
    void   setLogSenderEmail(String value);
    boolean isMyProfileAvatarFirstCheck();

    String getVoicemailAttachmentEmail();
    void   setMyProfileAlc(String value);
    boolean isStunEnabled();
    String getTurnRealm();
    String getStunServer();

    String getTurnUsername();

    int getLastSelectedTab();
    String getMyProfileName();
    String getClientAuthorizationHeader();
    boolean isForcedTurn();
    /**
     * Boxed Boolean return types allow a null result, which callers must handle before unboxing.
     */
    Boolean isPushNotificationsEnabled();

    int getStunMode();

    String getTurnServer();

    String getRegistrationUsername();
    void   setSipPresenceStatus(String value);
    Boolean isPopUpNotificationsEnabled();
    String getCountryIso();
    void   setVoicemailAttachmentEmail(String value);
    String getCountryCode();

    String getUserAuthorizationHeader();

    String getLogSenderEmail();

    String getSipPresenceStatus();
    String getRegion();
    String getAuthUserName();
    String getCallerId();

    String getDisplayNameUS();

    int getSipPort();

    int getSessionTimeout();
    int getDtmfMode();
    int getTransportIndex();
    int getSecurityMode();


    boolean isAllowContactRewrite();
    boolean isServiceAutoStart();
    boolean isKeytonesEnabled();

    boolean isVoicemailEnabled();

    int getVideoBitrate();
    int getVideoCameraType();
    int getMessageType();
    int getVideoFrameRate();
    int getDefaultCallType();
    int getSipPresenceMode();
    IntPair getVideoSize();
    boolean isPreviewHorizontalFixEnabled();
    boolean isRegistered();
    boolean isPresencePublishAutomatic();

    void setServerAddress(String address);

    void setVoicemailEnabled(boolean value);

    String getSipServer();
    String getUserName();

    boolean isShowRegistrationIcon();

    String getTurnPassword();

    SipUri getSipUri();

    boolean isVibrationEnabled();
    String getPassword();
    boolean isVideoTabletFixEnabled();
    boolean isIntroShown();

    boolean isNativeCallLogEnabled();
    boolean isTurnEnabled();

    final class TransportNames {
        /**
         * Only indexes 0 to 2 have names; any other index, including negative ones, yields
         * "Unknown".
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
         * Matching is exact and case-sensitive. "TCP" gives "01" and "TLS" gives "2". Any other
         * name, including "UDP", lowercase names and null, gives "0".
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

    String getOutboundProxy();
}
