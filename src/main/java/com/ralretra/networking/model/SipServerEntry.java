package com.ralretra.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One SIP server of the balancing list: the number prefix it serves and its host name.
 */
public final class SipServerEntry {
    @SerializedName("prefix")
    @Expose
    public String prefix;

    @SerializedName("dns")
    @Expose
    public String dns;

    public SipServerEntry(final String prefix, final String dns) {
        this.prefix = prefix;
        this.dns = dns;
    }
}
