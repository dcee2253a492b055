/*
 * Gson model of one number range: a display label, an exchange and an area code, with the
 * serialized names repeated as key constants for building requests.
 */
package com.ralretra.finance.did;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class NpaRange {

    public static String GROUP_KEY = "gr";
    public static String NXX_KEY = "nxx";
    public static String NPA_KEY = "npa";

    @SerializedName("gr")
    @Expose
    public String description;
    @SerializedName("nxx")
    @Expose
    public String exchange;
    @SerializedName("npa")
    @Expose
    public String areaCode;

    @Override
    public final String toString() {
        return description + " " + exchange + "\n";
    }
}
