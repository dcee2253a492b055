/*
 * Holds the settings of one SIP account. The constructor stores a proxy or password that
 * StringUtils.isNull flags as null, so later code needs only a null test for those two fields.
 */
package com.ralretra.sip.service.impl;

import com.ralretra.util.StringUtils;

public final class SipAccount {
    boolean enabled;
    /**
     * Starts at -1. SipServiceStub.getRegistrationState treats any negative id as not registered
     * and reports 0.
     */
    int accountId = -1;
    String number;
    int port;
    String password;
    String proxy;
    private String domain;
    String username;

    public SipAccount(String username, String domain, String number, int port, String password, String proxy, boolean enabled) {
        this.username = username;
        this.domain = domain;
        this.number = number;
        this.port = port;
        this.enabled = enabled;
        this.proxy = proxy;
        this.password = password;
        if (StringUtils.isNull(proxy)) {
            this.proxy = null;
        }
        if (StringUtils.isNull(password)) {
            this.password = null;
        }
    }
}
