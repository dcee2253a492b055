/*
 * Gson model of the config reply, carrying the international plans as one string.
 */
package com.ralretra.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class InternationalPlansResponse {
    @SerializedName("international_plans")
    @Expose
    public String internationalPlans;
}
