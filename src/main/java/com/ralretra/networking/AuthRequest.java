package com.ralretra.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * login-password pair, as a class so it can be serialized
 */
public final class AuthRequest {

    @SerializedName("l")
    @Expose
    private String login;

    @SerializedName("p")
    @Expose
    private String password;

    /**
     * Leaves both fields null; Gson omits null fields when serializing unless configured
     * otherwise.
     */
    public AuthRequest() {
    }

    public AuthRequest(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
