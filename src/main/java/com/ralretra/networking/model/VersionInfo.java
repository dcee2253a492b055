/*
 * Gson model for client and version data that maps short JSON keys to fields. status and the phone
 * version fields are private, and in this code only toString reads them.
 */
package com.ralretra.networking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VersionInfo {

    @SerializedName("id")
    @Expose
    public Integer clientId;

    @SerializedName("l")
    @Expose
    public String login;

    @SerializedName("s")
    @Expose
    private String status;

    @SerializedName("ts")
    @Expose
    public String timestamp;

    @SerializedName("tsdt")
    @Expose
    public String timestampText;

    @SerializedName("av")
    @Expose
    public String appVersion;

    @SerializedName("avdt")
    @Expose
    public String appVersionDate;

    @SerializedName("pv")
    @Expose
    private String phoneVersion;

    @SerializedName("pvdt")
    @Expose
    private String phoneVersionDate;

    /**
     * Prints every field labelled with its JSON key, for example "id 5 l ..."; a null field prints
     * as "null".
     */
    @Override
    public final String toString() {
        return "id "+this.clientId+" l "+this.login+" s "+this.status+" ts "+this.timestamp+" tsdt "+this.timestampText+
                " av "+this.appVersion+" avdt "+this.appVersionDate+" pv "+this.phoneVersion+" pvdt "+this.phoneVersionDate;
    }
}
