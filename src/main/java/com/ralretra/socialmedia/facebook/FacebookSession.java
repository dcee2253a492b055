package com.ralretra.socialmedia.facebook;

/**
 * The Facebook application id with the stored access token and its expiry.
 */
public final class FacebookSession {
    public final String appId;
    public String accessToken;
    public long expires;

    public FacebookSession(String appId) {
        this.appId = appId;
    }
}
