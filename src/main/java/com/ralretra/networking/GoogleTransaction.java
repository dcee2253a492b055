/*
 * Gson model of the getGoogleTransactionId reply: a nonce string and a status string.
 */
package com.ralretra.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class GoogleTransaction {
    @SerializedName("nonce")
    @Expose
    public String nonce;

    @SerializedName("status")
    @Expose
    public String status;
}
