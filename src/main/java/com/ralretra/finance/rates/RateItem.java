/*
 * One rate row that Gson fills from the JSON keys "d" (country name) and "r" (rate text).
 */
package com.ralretra.finance.rates;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RateItem {

    @SerializedName("d")
    @Expose
    String countryName;

    @SerializedName("r")
    @Expose
    String rate;
}
