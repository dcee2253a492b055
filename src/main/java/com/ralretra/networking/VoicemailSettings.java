/*
 * Gson model read by getVoicemailSettings. Its "vm" and "em" keys match the form fields that
 * setVoicemailSettings sends.
 */
package com.ralretra.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class VoicemailSettings {
    @SerializedName("vm")
    @Expose
    public int voicemail;

    @SerializedName("em")
    @Expose
    public String emailAddress;
}
