/*
 * Gson model of the buyMinutes reply, holding only its status string.
 */
package com.ralretra.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class BuyMinutesResponse {
    @SerializedName("status")
    @Expose
    public String status;
}
