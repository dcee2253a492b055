/*
 * Gson model of one account record. The numeric values are boxed Integers, so a key absent from
 * the JSON leaves null rather than zero.
 */
package com.ralretra.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AccountInfo {
    @SerializedName("ac")
    @Expose
    public String accountCode;

    @SerializedName("an")
    @Expose
    public String accountName;

    @SerializedName("la")
    @Expose
    public Integer lastActive;

    @SerializedName("ww")
    @Expose
    public String webFlag;

    @SerializedName("vg")
    @Expose
    public Integer voicemailGreeting;
}
