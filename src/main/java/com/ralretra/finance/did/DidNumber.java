/*
 * Gson model of an owned number as returned by the server, with a short code in description that
 * DidNumbersAdapter maps to a label.
 */
package com.ralretra.finance.did;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class DidNumber {
    @SerializedName("pn")
    @Expose
    public String phoneNumber;
    @SerializedName("co")
    @Expose
    public String     countryName;
    @SerializedName("ts")
    @Expose
    public String     timestamp;
    @SerializedName("ds")
    @Expose
    public String     description;
}
