/*
 * Gson model of one contact's avatar state, returned by checkAvatars and checkAvatarByLogin. A
 * missing flags key leaves the primitive int at zero.
 */
package com.ralretra.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AvatarStatus {

    // Contact login name
    @SerializedName("l")
    @Expose
    public String login;

    // Contact flags
    @SerializedName("fe")
    @Expose
    public int flags;

    // Avatar timestamp
    @SerializedName("ts")
    @Expose
    public String timestamp;

}
