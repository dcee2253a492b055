/*
 * JSON body sent by buyMinutes. By default Gson omits a field whose value is null instead of
 * writing it.
 */
package com.ralretra.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class EncryptedPayload {
    @SerializedName("encryptedData")
    @Expose
    public String encryptedData;

    @SerializedName("plainData")
    @Expose
    public String plainData;
}
